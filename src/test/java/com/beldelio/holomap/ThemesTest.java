/*
 * Drives the theme screens from the map. Setup opens ThemeActivity through the intent started by
 * the map's colour button, and the tests then pick, add, edit, delete and cancel themes in its
 * list. Editor screens are built from the intent ThemeActivity started for a result, and
 * returnFrom hands the editor's result code back. A chosen theme is read from the map only after
 * its controller is paused and resumed, which is why the controller is kept in a field.
 */
package com.beldelio.holomap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.beldelio.holomap.fragment.ThemeEditorFragment;
import com.beldelio.maptilerenderlib.renderer.MapStyle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    private ActivityController<MapActivity> map;
    private ThemeActivity themes;

    @Before
    public void openThemesFromTheMap() throws Exception {
        Host.freshApp();
        map = Robolectric.buildActivity(MapActivity.class).setup();
        map.get().findViewById(R.id.color).performClick();
        Intent it = shadowOf(map.get()).getNextStartedActivity();
        themes = Robolectric.buildActivity(ThemeActivity.class, it).setup().get();
    }

    private ListView list() {
        return (ListView) themes.findViewById(R.id.themelist);
    }

    private String nameAt(int pos) {
        // Items of the theme list adapter are MapStyle objects, and the name is read straight from
        // them.
        return ((MapStyle) list().getAdapter().getItem(pos)).name;
    }

    /** Runs the editor that ThemeActivity opened for a result, and hands the result back. */
    private ThemeEditorActivity editor() {
        // Takes the latest startActivityForResult intent from ThemeActivity; if none was started,
        // the lookup gives null and this line throws.
        Intent it = shadowOf(themes).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ThemeEditorActivity.class, it).setup().get();
    }

    private void returnFrom(Activity editor) {
        // Result data is null, so ThemeActivity gets only the code. The request intent names
        // ThemeEditorActivity so Robolectric can match it to the earlier startActivityForResult
        // and its request code.
        shadowOf(themes).receiveResult(new Intent(themes, ThemeEditorActivity.class), shadowOf(editor).getResultCode(), null);
    }

    /**
     * Walks the view tree depth first and collects SeekBars in layout order; for the colour picker
     * dialog that order is alpha, red, green, blue.
     */
    private static List<SeekBar> sliders(View view, List<SeekBar> found) {
        if (view instanceof SeekBar) {
            found.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sliders(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void aChosenThemeIsShownOnTheMap() {
        // Four built-in themes, with tron last at position 3.
        assertEquals(4, list().getAdapter().getCount());
        assertEquals("tron", nameAt(3));
        shadowOf(list()).performItemClick(3);
        // Picking a theme finishes ThemeActivity; pausing and resuming the map lets the test see
        // the new style.
        assertTrue(themes.isFinishing());
        map.pause().resume();
        assertEquals("tron", map.get().mMapView.getStyle().name);
    }

    @Test
    public void aNewThemeTakesItsNameAndPickedColours() throws Exception {
        themes.findViewById(R.id.add).performClick();
        ThemeEditorActivity editor = editor();
        EditText name = (EditText) editor.findViewById(R.id.name);
        name.setText("");
        editor.findViewById(R.id.ok).performClick();
        assertEquals(themes.getString(R.string.empty_not_allow), name.getError().toString());

        name.setText("dusk");
        editor.findViewById(R.id.street_color_btn).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<SeekBar> argb = sliders(picker.getWindow().getDecorView(), new ArrayList<SeekBar>());
        // The picker hides its alpha slider unless setAlphaSliderVisible(true) is called, so a
        // visible one means the editor turned it on.
        assertEquals(View.VISIBLE, argb.get(0).getVisibility());
        // The values 255, 0x12, 0x34 and 0x56 make the colour 0xFF123456, checked as the street
        // colour at the end.
        argb.get(0).setProgress(255);
        argb.get(1).setProgress(0x12);
        argb.get(2).setProgress(0x34);
        argb.get(3).setProgress(0x56);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        editor.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        returnFrom(editor);

        assertEquals(5, list().getAdapter().getCount());
        assertEquals("dusk", nameAt(4));
        shadowOf(list()).performItemClick(4);
        map.pause().resume();
        assertEquals(0xFF123456, map.get().mMapView.getStyle().streetColor);
    }

    @Test
    public void aThemeIsEditedOrDeletedAndCancelKeepsIt() throws Exception {
        // A long press on position 1 opens a menu dialog; its item 0 opens the editor in EDIT mode
        // with blueprint's name filled in.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ThemeEditorActivity editor = editor();
        assertEquals(ThemeEditorFragment.TYPE.EDIT.ordinal(), editor.getIntent().getIntExtra(ThemeEditorFragment.EXTRA_TYPE, -1));
        assertEquals("blueprint", ((EditText) editor.findViewById(R.id.name)).getText().toString());
        ((EditText) editor.findViewById(R.id.name)).setText("deep blue");
        editor.findViewById(R.id.ok).performClick();
        returnFrom(editor);
        assertEquals("deep blue", nameAt(1));
        assertEquals(4, list().getAdapter().getCount());

        themes.findViewById(R.id.add).performClick();
        editor = editor();
        // Cancel returns without adding anything, so the list keeps four themes.
        editor.findViewById(R.id.cancel).performClick();
        returnFrom(editor);
        assertEquals(4, list().getAdapter().getCount());

        list().getOnItemLongClickListener().onItemLongClick(list(), null, 2, 0);
        // Menu item 1 deletes the long-pressed theme at position 2, so the count drops to three
        // and tron moves from position 3 to 2.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("tron", nameAt(2));
    }
}
