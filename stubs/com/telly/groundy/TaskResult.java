// Stand-in for Groundy's com.telly.groundy.TaskResult (not served by any registry): how a GroundyTask
// ended, and the values handed to the callbacks' @Param parameters.
package com.telly.groundy;

import android.os.Bundle;

public class TaskResult {

    enum Type { SUCCESS, FAILURE, CANCEL }

    final Type type;
    final Bundle data = new Bundle();

    TaskResult(Type type) {
        this.type = type;
    }
}
