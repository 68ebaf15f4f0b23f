package app.lookup;

import model.Scenario;
import tools.ScenarioRegistry;

/**
 * Finds a scenario by name among those the core listed.
 */
public final class ScenarioFinder {
    /** onlineConfig (the online-processing setting) doesn't change the lookup. */
    public static Scenario find(String name, Object onlineConfig) {
        for (Scenario scenario : ScenarioRegistry.scenarios) {
            if (scenario.name.equals(name)) {
                return scenario;
            }
        }
        return null;
    }
}
