package com.lf.commons.printing2.tasks;

import com.lf.commons.update.UpdateResponse;

/**
 * Is told the answer of an update check: the releases, an error, or null where the server did not answer.
 */
public interface UpdateListener {
    void onUpdateResult(UpdateResponse result);
}
