/*
 * Calls getNextAvailableId three times, with a null and a real context, and checks that the ids
 * rise in steps of one, work as separate View.setTag keys, and that the third names no resource of
 * the app.
 */
package co.midalor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ids handed out as view-tag keys and as free resource ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdGeneratorTest {

    @Test
    public void handsOutSuccessiveTagKeysAndFreeIds() {
        Context context = RuntimeEnvironment.getApplication();
        // A null context is accepted.
        int first = ResourceIdGenerator.getNextAvailableId(null);
        int second = ResourceIdGenerator.getNextAvailableId(null);
        int third = ResourceIdGenerator.getNextAvailableId(context);

        assertEquals(first + 1, second);
        assertEquals(second + 1, third);
        // valid, separate tag keys
        View view = new View(context);
        view.setTag(first, "a");
        view.setTag(second, "b");
        assertEquals("a", view.getTag(first));
        assertEquals("b", view.getTag(second));
        // and no resource has the id
        try {
            // Throws Resources.NotFoundException for an id that no resource has; the
            // AssertionError below that call is not caught by the handler.
            context.getResources().getResourceTypeName(third);
            throw new AssertionError("id in use");
        } catch (Resources.NotFoundException expected) {
            // Also lies above 0x7F000000, the start of an app's own resource id range.
            assertTrue(third > 0x7F000000);
        }
    }
}
