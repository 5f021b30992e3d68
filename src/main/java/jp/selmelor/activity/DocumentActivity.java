package jp.selmelor.activity;

import android.os.Bundle;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.selmelor.R;
import jp.selmelor.base.activity.BaseActivity;
import jp.selmelor.log.Logger;
import jp.selmelor.util.AppUtils;

/**
 * A page that shows one raw text resource under a title: the base of the licence and privacy
 * screens.
 */
abstract class DocumentActivity extends BaseActivity {

    /** The string resource of the page title. */
    protected abstract int getTitleResource();

    /** The raw UTF-8 text resource shown on the page. */
    protected abstract int getTextResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppUtils.getString(getTitleResource()));
        setContentView(R.layout.activity_document);
        ((TextView) findViewById(R.id.text)).setText(readText());
    }

    private String readText() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        try (InputStream in = getResources().openRawResource(getTextResource())) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // The page stays empty when the text can't be read
            Logger.error(e);
            return "";
        }
    }
}
