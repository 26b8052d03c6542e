/*
 * The first two tests query KeyMap objects directly; the rest start MainActivity through start(),
 * which seeds the server preferences and waits for LocalStore to load, then read or write the key
 * map through the activity's library. Each activity is torn down before the next start, and the
 * preferences left by one instance are what the next reads, which is how a restart is simulated.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.store.LocalStore;
import app.testing.AppDriver;
import app.testing.StubServer;

import com.welrevel.star.MainActivity;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The remote-key map: defaults, overrides and what counts as one, kept in LocalStore across a restart. */
@RunWith(RobolectricTestRunner.class)
public class KeyMapTest {
    @Test
    public void withoutOverridesEachKeyDoesItsDefault() {
        // In the defaults, UP and MENU both open the settings.
        KeyMap keys = KeyMap.DEFAULT;
        assertEquals(KeyAction.PLAY_PAUSE, keys.actionFor(KeyBinding.OK));
        assertEquals(KeyAction.SETTINGS, keys.actionFor(KeyBinding.UP));
        assertEquals(KeyAction.SETTINGS, keys.actionFor(KeyBinding.MENU));
        assertEquals(KeyAction.EPISODES, keys.actionFor(KeyBinding.DOWN));
        assertEquals(KeyAction.SEEK_BACK, keys.actionFor(KeyBinding.LEFT));
        assertEquals(KeyAction.SEEK_FORWARD, keys.actionFor(KeyBinding.RIGHT));
        // With no overrides, the count is 0 and the description is an empty string.
        assertEquals(0, keys.countOverrides());
        assertEquals("", keys.describeOverrides());
    }

    @Test
    public void anOverrideWinsAndOneEqualToTheDefaultIsNotCounted() {
        Map<KeyBinding, KeyAction> bindings = new LinkedHashMap<>();
        bindings.put(KeyBinding.OK, KeyAction.NEXT_EPISODE);
        // UP bound to SETTINGS equals its default, so it is not counted; OK and LEFT differ,
        // giving 2.
        bindings.put(KeyBinding.UP, KeyAction.SETTINGS);
        // NONE is an override of its own: it turns the key off rather than restoring the default.
        bindings.put(KeyBinding.LEFT, KeyAction.NONE);
        KeyMap keys = new KeyMap(bindings);
        assertEquals(KeyAction.NEXT_EPISODE, keys.actionFor(KeyBinding.OK));
        assertEquals(KeyAction.NONE, keys.actionFor(KeyBinding.LEFT));
        assertEquals(KeyAction.SETTINGS, keys.actionFor(KeyBinding.UP));
        // DOWN has no binding and falls back to its default.
        assertEquals(KeyAction.EPISODES, keys.actionFor(KeyBinding.DOWN));
        assertEquals(2, keys.countOverrides());
        // Listed in KeyBinding order, not in the order the overrides were made.
        assertEquals("左键:无动作,确认键:下一集", keys.describeOverrides());
    }

    private static ActivityController<MainActivity> start() {
        // Points startup at the stub and switches off update checks; commit writes synchronously,
        // so the values are in place before the activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("native-server-v1", 0).edit()
                .putString("baseUrl", StubServer.url()).putString("updateUrl", AppDriver.NO_UPDATES).commit();
        // setup drives the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LocalStore store = controller.get().getLibrary();
        // Polls for up to 20 seconds: the sleep gives other threads time, and idling the main
        // looper for 50 ms runs whatever they posted to it.
        long deadline = System.currentTimeMillis() + 20000;
        while (!store.isLoaded() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Fails with a message if the records never loaded, instead of the later assertions
        // failing without context.
        assertTrue("the local records load", store.isLoaded());
        return controller;
    }

    @Test
    public void aBindingSavedInTheStoreIsKeptAfterARestart() {
        ActivityController<MainActivity> first = start();
        Map<KeyBinding, KeyAction> bindings = new LinkedHashMap<>();
        bindings.put(KeyBinding.OK, KeyAction.NEXT_EPISODE);
        // Saves through the store, then destroys the activity fully before the second start reads
        // the value back.
        first.get().getLibrary().saveKeyMap(new KeyMap(bindings));
        first.pause().stop().destroy();

        ActivityController<MainActivity> second = start();
        KeyMap keys = second.get().getLibrary().keyBindings();
        assertEquals(KeyAction.NEXT_EPISODE, keys.actionFor(KeyBinding.OK));
        // Only the OK override survives the restart, so the count is 1.
        assertEquals(1, keys.countOverrides());
        second.pause().stop().destroy();
    }

    @Test
    public void aStoredKeyMapKeepsTheNamesItKnowsAndUnreadableTextGivesTheDefaults() {
        // Writes the stored key map directly: OK names a known action, LEFT names an unknown
        // action, and BACK is bound to NONE.
        RuntimeEnvironment.getApplication().getSharedPreferences("native-library-v1", 0).edit()
                .putString("keymap", "{\"OK\":\"NEXT_EPISODE\",\"LEFT\":\"REWIND\",\"BACK\":\"NONE\"}").commit();
        ActivityController<MainActivity> stale = start();
        KeyMap keys = stale.get().getLibrary().keyBindings();
        assertEquals(KeyAction.NEXT_EPISODE, keys.actionFor(KeyBinding.OK));
        // LEFT's unknown action leaves its default, and the count of 1 shows neither LEFT nor BACK
        // adds an override.
        assertEquals(KeyAction.SEEK_BACK, keys.actionFor(KeyBinding.LEFT));
        assertEquals(1, keys.countOverrides());
        stale.pause().stop().destroy();

        RuntimeEnvironment.getApplication().getSharedPreferences("native-library-v1", 0).edit()
                .putString("keymap", "OK=NEXT_EPISODE").commit();
        ActivityController<MainActivity> broken = start();
        // Compares the entire map, not single keys.
        assertEquals(KeyMap.DEFAULT, broken.get().getLibrary().keyBindings());
        broken.pause().stop().destroy();
    }
}
