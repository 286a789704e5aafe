/*
 * Checks that markPendingSync sets and clears flag 16 in the bundle while flag 1 stays set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PushMailProfileTest {
    @Test
    public void thePendingSyncMarkIsSetAndCleared() {
        PushMailProfile profile = new PushMailProfile();
        profile.markPendingSync(true);
        assertEquals(1 | 16, profile.toBundle().getFlags());
        profile.markPendingSync(false);
        assertEquals(1, profile.toBundle().getFlags());
    }
}
