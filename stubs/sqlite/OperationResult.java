// Stand-in for the sqflite Flutter plugin's operation result (the plugin is not served): a database
// operation's outcome handed to the Dart side.
package sqlite;

import java.io.Serializable;
import java.util.HashMap;

public interface OperationResult {
    void deliverSuccess(Serializable result);

    void deliverError(String errorMessage, HashMap details);
}
