package tools;

import java.util.ArrayList;

import model.Scenario;

/**
 * The scenarios the core listed at its last initialisation.
 */
public final class ScenarioRegistry {
    public static ArrayList<Scenario> scenarios = new ArrayList<>();
}
