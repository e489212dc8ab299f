/*
 * Keeps the earliest known install time for this app in a small binary file in a hidden directory
 * on external storage, so the value is kept outside the app's own data. When the worker runs,
 * doRun calls saveInstallInfo. That method compares the eight-byte long stored in the file with
 * the time held in the listener's config, then either adopts the stored value or writes the config
 * value back.
 */
package com.prilania.cysdk.runnable;

import android.os.Environment;

import com.prilania.cysdk.appInfo.CheckPermission;
import com.prilania.cysdk.collection.ActivityLifecycleListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SaveInstallInfoRunnable extends BaseRunnable {

    private ActivityLifecycleListener lifecycleListener;

    public SaveInstallInfoRunnable(ActivityLifecycleListener l) {
        this.lifecycleListener = l;
    }

    public void saveInstallInfo() {
        if(CheckPermission.hasExternalPermission()) {
            DataInputStream dis = null;
            DataOutputStream dos = null;
            File f = null;
            try {
                String rootpath = Environment.getExternalStorageDirectory().toString();
                String dirPath = rootpath + File.separatorChar + ".cydata";
                File cyData = new File(dirPath);
                // There is one file per package name, so each app's time is kept in its own file
                // inside the shared directory.
                f = new File(cyData, lifecycleListener.getContext().getPackageName() + ".install");
                boolean success = true;
                if (!cyData.exists() || !cyData.isDirectory()) {
                    // If mkdirs fails, the whole step is skipped and nothing is read or written.
                    success = cyData.mkdirs();
                }
                if(success) {
                    if (f.exists()) {
                        dis = new DataInputStream(new FileInputStream(f));
                        // A file shorter than eight bytes makes readLong throw; the catch logs it
                        // and nothing is written.
                        long data = dis.readLong();
                        // An earlier positive stored time wins. With 1000 in the file and 2000 in
                        // config, config becomes 1000, and the early return skips the write while
                        // finally still closes the stream. A file holding 3000 falls through and
                        // is overwritten with 2000.
                        if (data > 0 && data <= lifecycleListener.getCyConfig().getUserInstallTime()) {
                            lifecycleListener.getCyConfig().setUserInstallTime(data);
                            return;
                        }
                    }
                    // A config time of zero or below is never written, so this method only ever
                    // puts a positive time in the file.
                    if (lifecycleListener.getCyConfig().getUserInstallTime() > 0) {
                        dos = new DataOutputStream(new FileOutputStream(f));
                        dos.writeLong(lifecycleListener.getCyConfig().getUserInstallTime());
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Each stream is closed in its own try, so a failure closing one does not stop the
                // other from closing.
                if(dis != null) {
                    try {
                        dis.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if(dos != null) {
                    try {
                        dos.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void doRun() {
        saveInstallInfo();
    }
}
