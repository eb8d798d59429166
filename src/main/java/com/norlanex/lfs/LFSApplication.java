package com.norlanex.lfs;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.smrtbeat.SmartBeat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <p>
 * The crash report API key is stored encrypted in the APK as assets/crashreportapikey and decrypted at runtime
 * by XOR with a mask derived from the MD5 hash of the version code.
 * </p>
 */
public class LFSApplication extends Application {
    /**
     * The mask is the lowercase hex MD5 of the decimal version code, as bytes. Each byte is padded
     * to two digits, so the mask is always 32 bytes. A new version code gives a new mask, so the
     * asset must match the version code it ships with.
     */
    private byte[] createDecryptingMaskOfCrashReportApiKey() throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        byte[] digest = Integer.toString(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode).getBytes();
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(digest);
        byte[] hash = md.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < hash.length; i++){
            String hex = Integer.toHexString(0xff & hash[i]);
            if(hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
       return sb.toString().getBytes();
    }

    /**
     * Reads the asset straight from the APK zip at sourceDir. A missing entry throws
     * FileNotFoundException, which onCreate logs with its own message.
     */
    private byte[] readEncryptedCrashReportApiKey() throws IOException {
        ApplicationInfo appli = this.getApplicationInfo();
        ZipFile zip = new ZipFile(new File(appli.sourceDir), ZipFile.OPEN_READ);
        ZipEntry entry = zip.getEntry("assets/crashreportapikey");
        if(entry == null) {
            Log.e("LFS", "assets/crashreportapikey not found.");
            throw new FileNotFoundException();
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream is = zip.getInputStream(entry);
        byte[] buffer = new byte[1024];
        for(;;) {
            int size = is.read(buffer, 0, buffer.length);
            if(size == -1) {
                break;
            }
            out.write(buffer, 0, size);
        }
        out.flush();
        return out.toByteArray();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String errorMessage = "faild to read version code.";
        try {
            byte[] mask = createDecryptingMaskOfCrashReportApiKey();
            byte[] encryptedCrashReportApiKey = readEncryptedCrashReportApiKey();

            // Doubles the mask until it covers the key. A 40-byte key grows the mask from 32 to 64
            // bytes, and the length stays a multiple of 32.
            while (encryptedCrashReportApiKey.length > mask.length) {
                byte[] tmp = new byte[mask.length * 2];
                System.arraycopy(mask, 0, tmp, 0, mask.length);
                System.arraycopy(mask, 0, tmp, mask.length, mask.length);
                mask = tmp;
            }

            for(int i = 0; i < encryptedCrashReportApiKey.length; ++i) {
                // XOR is applied in place. The result is turned into a String with the platform
                // default charset.
                encryptedCrashReportApiKey[i] ^= mask[i];
            }

            SmartBeat.initAndStartSession(this, new String(encryptedCrashReportApiKey));
            SmartBeat.enableLogCat();
            SmartBeat.disable();
            return;
        }
        catch(final PackageManager.NameNotFoundException e) {
            errorMessage = "failed to get version code.";
        }
        catch(final FileNotFoundException e) {
            // Caught before IOException because it is a subclass of it.
            errorMessage = "not found file.";
        }
        catch(final NoSuchAlgorithmException e) {
            errorMessage = "failed to get message digest.";
        }
        catch(final IOException e) {
            // Other read failures log the initial message.
            ;
        }
        Log.e("LFS", errorMessage);
    }
}
