/*
 * Robolectric tests for the floating bubble that GreetingService puts on screen when settings.json
 * has bubble set to true, and for the menu window that a tap opens. Each test writes fixture
 * config and settings, starts the service with the SYNC action, and then drives it with synthetic
 * MotionEvents. It checks the results through window positions, saved preferences, recorded paint
 * colours and started intents. Views come from the shadow window manager in the order they were
 * added, so index 0 is the bubble and index 1 the menu. The last test checks LookTheme's colour
 * and label fallbacks directly.
 */
package app.bubble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import com.renralio.car.GreetingService;
import com.renralio.car.MainActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import testing.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class BubbleTest {
    // Screen is 320 x 470 px at density 1: bubble 68, margin 10, window 88.
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file where a released drag stores bubble_x and bubble_y, which the drag and
     * clamping tests read and seed.
     */
    final SharedPreferences prefs = app.getSharedPreferences("greeting", 0);
    /**
     * Kept so a test can send a second start command after changing settings.json, as the removal
     * test does.
     */
    ServiceController<GreetingService> svc;

    /**
     * Both JSON fixtures are written before create() and startCommand run, so the service's first
     * start already sees them.
     */
    void start(String config, String settings) throws Exception {
        Fixtures.write("config.json", config);
        Fixtures.write("settings.json", settings);
        ShadowSettings.setCanDrawOverlays(true);
        svc = Robolectric.buildService(GreetingService.class,
                new Intent(app, GreetingService.class).setAction("com.renralio.car.SYNC")).create().startCommand(0, 1);
        idle(1000); // uptime starts near 0, inside the 400 ms window after a close
    }

    /**
     * Moves the main looper's clock forward by ms and runs whatever falls due, which is how tests
     * step past timed windows such as the 400 ms after a close.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A size of 1 means only the bubble is showing, and 2 means the menu is open as well.
     */
    static List<View> views() {
        return ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Cast to WindowManager.LayoutParams so that x and y give the window's on-screen position in
     * pixels.
     */
    static LayoutParams params(int i) {
        return (LayoutParams) views().get(i).getLayoutParams();
    }

    /**
     * Builds a single event with time 0 and meta state 0 and hands it straight to the view's touch
     * dispatch, then recycles it back to the pool.
     */
    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Down and up at the same point with no move in between, so the bubble reads it as a tap and
     * not as a drag.
     */
    static void tap() {
        touch(views().get(0), MotionEvent.ACTION_DOWN, 40, 40);
        touch(views().get(0), MotionEvent.ACTION_UP, 40, 40);
    }

    /**
     * Searches only the menu window at index 1, so it can be called only while the menu is open;
     * the flag chooses whether visible text or content description is matched.
     */
    static List<View> find(String s, int flag) {
        ArrayList<View> out = new ArrayList<>();
        views().get(1).findViewsWithText(out, s, flag);
        return out;
    }

    /**
     * Runs PlayButtonView.onDraw against a Canvas that records each circle's and arc's paint
     * colour in call order instead of drawing, so the test can compare the painted colour
     * sequence.
     */
    static List<Integer> drawn(View v) {
        List<Integer> colours = new ArrayList<>();
        ((PlayButtonView) v).onDraw(new Canvas() {
            @Override public void drawCircle(float x, float y, float r, Paint p) { colours.add(p.getColor()); }
            @Override public void drawArc(RectF o, float s, float w, boolean c, Paint p) { colours.add(p.getColor()); }
        });
        return colours;
    }

    @Test
    public void showsAtRightEdgeInLookColours() throws Exception {
        // Four named colours as six-digit hex; the asserts expect them with alpha FF, that is,
        // fully opaque.
        Fixtures.write("look/look.json", "{\"colors\":{\"tile\":\"#000001\",\"accent\":\"#000002\","
                + "\"a55\":\"#000003\",\"line12\":\"#000004\"}}");
        start("{}", "{\"bubble\": true}");
        assertEquals(1, views().size());
        // Default x is 320 - 88 - 8 = 224, which leaves 8 px between the 88 px window and the
        // right edge.
        assertEquals(320 - 88 - 8, params(0).x);
        // Default y is 470 * 2 / 5 = 188, two fifths of the way down the screen.
        assertEquals(470 * 2 / 5, params(0).y);
        int t = 0xFF000001, a = 0xFF000002;
        // shadow, disc, idle ring a55, inner disc, accent dot (no icon files)
        assertEquals(Arrays.asList(t, t, 0xFF000003, t, a), drawn(views().get(0)));
    }

    @Test
    public void dragOverFourDpMovesAndSavesOnRelease() throws Exception {
        start("{}", "{\"bubble\": true}");
        View bubble = views().get(0);
        // A move of 4 px right and 4 px up from the down point leaves x at its default 224, so the
        // window does not follow yet.
        touch(bubble, MotionEvent.ACTION_DOWN, 40, 40);
        touch(bubble, MotionEvent.ACTION_MOVE, 44, 36);
        assertEquals(224, params(0).x);
        // The offset is measured from the down point: (10, 70) minus (40, 40) is -30 and +30, so x
        // goes from 224 to 194 and y from 188 to 218.
        touch(bubble, MotionEvent.ACTION_MOVE, 10, 70);
        assertEquals(194, params(0).x);
        assertEquals(218, params(0).y);
        // Position is not saved during the move; only the release below writes it.
        assertFalse(prefs.contains("bubble_x"));
        touch(bubble, MotionEvent.ACTION_UP, 10, 70);
        assertEquals(194, prefs.getInt("bubble_x", 0));
        assertEquals(218, prefs.getInt("bubble_y", 0));
        assertEquals(1, views().size()); // a drag is no tap
    }

    @Test
    public void tapOpensMenuWithVisibleClipsLookAndAppButton() throws Exception {
        // car and plate are joined into the label "Vios · 30A", and mark names an icon file
        // written beside look.json.
        Fixtures.write("look/look.json", "{\"car\":\"Vios\",\"plate\":\"30A\",\"mark\":\"m.png\"}");
        Fixtures.write("look/m.png", "x");
        // Clips 1 to 3 get audio files and clip 4 gets none.
        for (int id = 1; id <= 3; id++) Fixtures.write("clips/" + id + ".mp3", "x");
        // Clip 1 is a leave clip with a file, clip 2 is in the boot slot, clip 3 is listed in
        // hidden_shortcuts and clip 4 has no file, so only clip 1 should show in the menu.
        start("{\"sync\":{\"status\":\"revoked\",\"clips\":[{\"id\":1,\"title\":\"Chao\",\"slot\":\"leave\"},"
                + "{\"id\":2,\"title\":\"Boot\",\"slot\":\"boot\"},{\"id\":3,\"title\":\"Hidden\",\"slot\":\"any\"},"
                + "{\"id\":4,\"title\":\"NoFile\",\"slot\":\"any\"}]}}",
                "{\"bubble\": true, \"hidden_shortcuts\": [3]}");
        tap();
        assertEquals(2, views().size());
        int desc = View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION;
        assertEquals(1, find("Chao", desc).size());
        // Each excluded title, and the text shown when no clip is listed, is looked for by both
        // text and content description, so it must be absent in either form.
        for (String gone : new String[] {"Boot", "Hidden", "NoFile", "Chưa có lời chào"})
            assertTrue(gone, find(gone, desc | View.FIND_VIEWS_WITH_TEXT).isEmpty());
        assertEquals(1, find("Vios · 30A", View.FIND_VIEWS_WITH_TEXT).size());
        View brand = find("GREETING CAR", View.FIND_VIEWS_WITH_TEXT).get(0);
        // The first child of the brand text's parent is an ImageView, which is where the mark
        // image is expected.
        assertTrue(((ViewGroup) brand.getParent()).getChildAt(0) instanceof ImageView);

        // Clicking the app button closes the menu and starts MainActivity.
        find("Mở App", desc).get(0).performClick();
        assertEquals(1, views().size());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Waits out the 400 ms after a close during which taps are ignored, so the next tap can
        // reopen the menu.
        idle(400);
        tap();
        // Clicking a clip closes the menu and starts a service with the PLAY action and that
        // clip's id in clip_id.
        find("Chao", desc).get(0).performClick();
        assertEquals(1, views().size());
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("com.renralio.car.PLAY", play.getAction());
        assertEquals(1, play.getIntExtra("clip_id", -1));
    }

    @Test
    public void tapClosesMenuAndTapsRightAfterCloseAreIgnored() throws Exception {
        start("{}", "{\"bubble\": true}");
        tap();
        // With config "{}" there are no clips, so the menu shows only the no-clips text.
        assertEquals(1, find("Chưa có lời chào", View.FIND_VIEWS_WITH_TEXT).size());
        tap();
        assertEquals(1, views().size());
        // Only 390 ms have passed since the close, so this tap is still swallowed.
        idle(390);
        tap();
        assertEquals(1, views().size());
        // After 10 ms more, 400 ms have passed in total, and the tap opens the menu again.
        idle(10);
        tap();
        assertEquals(2, views().size());
    }

    @Test
    public void touchOutsideClosesMenuAndRemovingBubbleRemovesMenu() throws Exception {
        start("{}", "{\"bubble\": true}");
        tap();
        // ACTION_OUTSIDE is how a touch outside the menu window arrives, and it closes the menu.
        touch(views().get(1), MotionEvent.ACTION_OUTSIDE, 0, 0);
        assertEquals(1, views().size());
        idle(400);
        tap();
        // Turning bubble off and restarting the service takes away both the bubble and the menu
        // that is open.
        Fixtures.write("settings.json", "{\"bubble\": false}");
        svc.startCommand(0, 2);
        assertTrue(views().isEmpty());
    }

    @Test
    public void positionIsClampedToScreenAtStartAndWhileDragging() throws Exception {
        // Seeds a saved position far off screen, so start has to clamp it.
        prefs.edit().putInt("bubble_x", 5000).putInt("bubble_y", -500).apply();
        start("{}", "{\"bubble\": true}");
        // x is clamped to at most 320 - 68 - 10 = 242 and y to at least -10, so only the 10 px
        // margin can leave the screen and the 68 px disc stays on it.
        assertEquals(320 - 68 - 10, params(0).x);
        assertEquals(-10, params(0).y);
        touch(views().get(0), MotionEvent.ACTION_DOWN, 40, 40);
        // The offset (-940, +860) pushes past both edges, and the position is held at x -10 and y
        // 470 - 68 - 10 = 392.
        touch(views().get(0), MotionEvent.ACTION_MOVE, -900, 900);
        assertEquals(-10, params(0).x);
        assertEquals(470 - 68 - 10, params(0).y);
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp")
    public void menuOpensOnTheSideWithMoreRoom() throws Exception {
        // On this 800 px wide screen the bubble starts at 800 - 88 - 8 = 704, close to the right
        // edge, so the menu opens to its left.
        start("{}", "{\"bubble\": true}");
        tap();
        // bubble at x 704: panel at 714 - 8 - 300, window shifted back by 16 dp padding
        assertEquals(714 - 8 - 300 - 16, params(1).x);
        // Dragging to the top-left clamps the bubble at (-10, -10), which puts its disc at 0 to 68
        // horizontally.
        touch(views().get(0), MotionEvent.ACTION_DOWN, 40, 40);
        touch(views().get(0), MotionEvent.ACTION_MOVE, -900, -900);
        touch(views().get(0), MotionEvent.ACTION_UP, -900, -900);
        assertEquals(1, views().size()); // the drag closed the menu
        idle(400);
        tap();
        // With more room on the right, the panel starts 8 px past the disc's right edge at 68 and
        // is shifted back by the 16 px padding: 0 + 68 + 8 - 16 = 60.
        assertEquals(0 + 68 + 8 - 16, params(1).x);
        assertEquals(8 - 16, params(1).y); // 40 dp above the top edge, held 8 dp inside
    }

    @Test
    public void lookColoursAndLabelFallBackToDefaults() throws Exception {
        // With no look.json, colorOf returns built-in defaults, label is empty and nothing is
        // logged.
        LookTheme none = new LookTheme(app);
        assertEquals(0xFFC8A96B, none.colorOf("accent"));
        assertEquals("", none.label());
        assertEquals("", Fixtures.eventLog());

        // Malformed JSON also falls back to the defaults, but an error line is written to the
        // event log.
        Fixtures.write("look/look.json", "{oops");
        LookTheme bad = new LookTheme(app);
        assertEquals(0xFFF3EFE7, bad.colorOf("text"));
        assertEquals("", bad.label());
        assertTrue(Fixtures.eventLog().contains("Không đọc được look.json"));

        // Each colour falls back on its own: "nope" cannot be parsed and tile is missing, so both
        // use defaults. The blank car leaves the label as the plate alone.
        Fixtures.write("look/look.json", "{\"colors\":{\"accent\":\"#123456\",\"text\":\"nope\"},\"car\":\" \",\"plate\":\"30A\"}");
        LookTheme look = new LookTheme(app);
        assertEquals(0xFF123456, look.colorOf("accent"));
        assertEquals(0xFFF3EFE7, look.colorOf("text"));
        assertEquals(0xFF1A1C1E, look.colorOf("tile"));
        assertEquals("30A", look.label());
    }
}
