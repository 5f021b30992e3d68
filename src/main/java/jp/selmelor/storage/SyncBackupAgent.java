package jp.selmelor.storage;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.selmelor.R;
import jp.selmelor.util.SyncUtils;

/**
 * The app's backup agent for the system's backup service (the "sync"). A backup is one entity,
 * keyed key_backup, holding the same zip as a backup to a file (settings and translations); its
 * time is recorded for SyncUtils. A restore loads that zip like a restore from a file, so that a
 * running app sees the values at once. The whole zip is sent each time, so no state is kept.
 */
public final class SyncBackupAgent extends BackupAgent {

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState)
            throws IOException {
        final File zip = BackupRestoreHelper.createBackup(this, new File(getCacheDir(), "sync.zip"));
        if (zip == null) throw new IOException("The backup could not be written");
        final byte[] bytes = new byte[(int) zip.length()];
        final FileInputStream in = new FileInputStream(zip);
        try {
            int read = 0;
            while (read < bytes.length) {
                final int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
        } finally {
            in.close();
            zip.delete();
        }
        data.writeEntityHeader(getString(R.string.key_backup), bytes.length);
        data.writeEntityData(bytes, bytes.length);
        SyncUtils.setLastSyncTime(this, System.currentTimeMillis());
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState)
            throws IOException {
        while (data.readNextHeader()) {
            if (!getString(R.string.key_backup).equals(data.getKey())) {
                data.skipEntityData();
                continue;
            }
            final byte[] bytes = new byte[data.getDataSize()];
            data.readEntityData(bytes, 0, bytes.length);
            final File zip = new File(getCacheDir(), "sync.zip");
            final FileOutputStream out = new FileOutputStream(zip);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            BackupRestoreHelper.restore(this, zip);
            zip.delete();
        }
    }
}
