/*
 * Drives the translations screen under Robolectric and checks that a saved translation changes
 * what AppUtils.getString returns only while it is turned on, and that deleting it brings the
 * packaged string back. setUp builds a fresh activity for each test and keeps its list view, which
 * shows either the translation files or the entries of the file being edited. translateNotice
 * walks the add button, the language dialog and the entry editor, then goes back so that later
 * clicks on enable and on the list act on the file list.
 */
package jp.selmelor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

import jp.selmelor.R;
import jp.selmelor.localization.LocalizationFile;
import jp.selmelor.localization.PreferenceEntry;
import jp.selmelor.util.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A translation made on the translations screen reaches the strings the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalizationsActivityTest {

    private LocalizationsActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(LocalizationsActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.list);
    }

    /**
     * Matches on toString, the text the dialog or list shows; the AssertionError carries the
     * looked-for text, so a missing language names itself in the failure.
     */
    private static int indexOf(ListAdapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(text)) return i;
        }
        throw new AssertionError(text);
    }

    /** New, the current locale, then the entry "notice" set to the text. */
    private void translateNotice(String text) {
        activity.findViewById(R.id.add).performClick();
        final AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the default locale's display name, so the new file belongs to whatever locale the
        // test runs under, and the later string lookups use that locale.
        shadowOf(languages).clickOnItem(indexOf(languages.getListView().getAdapter(), Locale.getDefault().getDisplayName()));
        int position = 0;
        while (!((PreferenceEntry) list.getAdapter().getItem(position)).key.equals("notice")) position++;
        // The position serves as both the position and the id of the click; the view is null
        // because only the position is needed to pick the entry.
        list.performItemClick(null, position, position);
        final AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText(text);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper, so the entry is saved
        // before the editor is left.
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
    }

    @Test
    public void translationTurnedOnChangesAString() {
        // Read straight from the application's resources, so it is always the packaged text and
        // never a translation.
        final String original = RuntimeEnvironment.getApplication().getString(R.string.notice);
        translateNotice("Hinweis");
        // A new screen finds the file in shared_prefs
        final ListAdapter files = ((ListView) Robolectric.buildActivity(LocalizationsActivity.class).setup().get()
                .findViewById(R.id.list)).getAdapter();
        // One file only: the translation just made, found again by a second activity that did not
        // create it.
        assertEquals(1, files.getCount());
        assertEquals(Locale.getDefault().getDisplayName(), files.getItem(0).toString());
        // Renaming a file already at its locale's path keeps it.
        assertTrue(((LocalizationFile) files.getItem(0)).renameFile());
        assertTrue(((LocalizationFile) files.getItem(0)).file.exists());
        // Saved but not yet turned on, the translation leaves the shown string unchanged.
        assertEquals(original, AppUtils.getString(R.string.notice));

        // The enable button toggles: this first click turns the translation on, and the second
        // click below turns it off again.
        activity.findViewById(R.id.enable).performClick();
        assertEquals("Hinweis", AppUtils.getString(R.string.notice));

        activity.findViewById(R.id.enable).performClick();
        assertEquals(original, AppUtils.getString(R.string.notice));
    }

    @Test
    public void deletedTranslationIsGone() {
        translateNotice("Hinweis");
        activity.findViewById(R.id.enable).performClick();
        final LocalizationFile translation = (LocalizationFile) list.getAdapter().getItem(0);
        // The long click is called through the listener with a null view; confirming its dialog
        // deletes the file at position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(translation.file.exists());
        assertEquals(0, list.getAdapter().getCount());
        // After deletion the app's string is once again the one in the application's own
        // resources.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notice), AppUtils.getString(R.string.notice));
    }
}
