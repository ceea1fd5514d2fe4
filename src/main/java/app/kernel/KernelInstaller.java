/*
 * Chooses a kernel build for the device ABI and checks a downloaded gzip against its digest. It
 * then decompresses the gzip into a temporary file, verifies that file's size and SHA-256, and
 * moves it into the private kernel directory. From there the library is loaded with System.load
 * and libbox is configured. The usual flow is selectSpec, then extractGzip, which calls install,
 * then setupLibbox, which calls loadKernel, which calls verifyInstalled. Static volatile fields
 * shared by these methods hold the last verified path and size, whether the library is loaded and
 * whether setup has run, so repeated calls return early.
 */
package app.kernel;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.SetupOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import kotlin.Result.Failure;
import kotlin.collections.ArraysKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * 内核（libbox）的安装、校验与加载。
 */
public final class KernelInstaller {

    private static final String TAG = "KernelInstaller";

    /**
     * Fixed name of the installed library inside the kernel directory; install writes this file,
     * and verifyInstalled and loadKernel read it.
     */
    private static final String FILE_NAME = "libbox-real.so";

    /** 按设备 ABI 选择内核规格，不支持时返回 null。 */
    public static KernelSpec selectSpec() {
        String[] supportedABIs = Build.SUPPORTED_ABIS;
        if (supportedABIs == null) {
            supportedABIs = new String[0];
        }
        // The whole ABI list is searched for arm64-v8a before x86_64 is tried, so a device listing
        // both, in either order, gets the arm64 build; with neither present the result is null.
        for (String abi : supportedABIs) {
            if (Objects.equals(abi, "arm64-v8a")) {
                return new KernelSpec("https://vexa.example/download/libbox-arm64.so.gz", 59373432L, "f14554f8eb9323b8bcea61b1057c9c7bdfbf06c98a29c13b4a04ed07f49f9c66", "734773cacf2dd21e69c741d2679aae6084176ac46db15a157470ae9026352b93");
            }
        }
        for (String abi : supportedABIs) {
            if (Objects.equals(abi, "x86_64")) {
                return new KernelSpec("https://vexa.example/download/libbox-amd64.so.gz", 63073304L, "ece54f1e660d4ef6a1fc47137f687e2faef26b8d83b12c48f1bc5d26ae940035", "077a2691bbaf5cfb2f5ed74d7e0a906abbcd7ce0c8f862081ddcd39caa6aff0d");
            }
        }
        return null;
    }

    /**
     * Resolves to a kernel folder under internal app storage; mkdirs runs on every call and its
     * result is ignored, so an existing folder is fine.
     */
    public static File getKernelDir(Context ctx) {
        File dir = new File(ctx.getFilesDir(), "kernel");
        dir.mkdirs();
        return dir;
    }

    public static boolean verifyInstalled(Context ctx) {
        KernelSpec spec = selectSpec();
        if (spec == null) {
            return false;
        }
        File so = new File(getKernelDir(ctx), FILE_NAME);
        // The size check comes first, so a missing or partial file is rejected without reading its
        // contents.
        if (!so.isFile() || so.length() != spec.size) {
            return false;
        }
        // Fast path: if this exact path and length were already verified in this process, the
        // full-file hash is skipped. kernelPath starts empty and kernelSize at -1, so until a
        // check or install sets them the hash is always computed.
        if (KernelInstaller.kernelPath.equals(so.getAbsolutePath()) && KernelInstaller.kernelSize == so.length()) {
            return true;
        }
        String actual = sha256Hex(so);
        // On a digest mismatch the file is left in place and false is returned; only install
        // replaces it.
        if (!StringsKt.equals(actual, spec.soSha256, true)) {
            Log.e(TAG, "kernel hash mismatch: got=" + actual + " expect=" + spec.soSha256);
            return false;
        }
        // Remembers the verified path and length so later calls can take the fast path above.
        String absolutePath = so.getAbsolutePath();
        KernelInstaller.kernelPath = absolutePath;
        KernelInstaller.kernelSize = so.length();
        return true;
    }

    /**
     * Returns true only when gz matches spec.gzSha256, decompresses to exactly spec.size bytes and
     * install succeeds. A missing file or digest mismatch returns false without deleting gz, and
     * the log treats that as a download still in progress. Any failure after the digest check
     * deletes both tmp and gz, so the next attempt starts from a fresh download.
     */
    public static boolean extractGzip(Context ctx, KernelSpec spec, File gz, File tmp) {
        if (!gz.isFile() || gz.length() <= 0) {
            return false;
        }
        String actual = sha256Hex(gz);
        if (!StringsKt.equals(actual, spec.gzSha256, true)) {
            Log.i(TAG, "cached gzip not complete yet: got=" + actual);
            return false;
        }
        Object result;
        try {
            // Output is closed before input. On a throw, the pending throwable is handed to
            // closeFinally and rethrown; on success, closeFinally receives null.
            GZIPInputStream input = new GZIPInputStream(new FileInputStream(gz));
            try {
                FileOutputStream output = new FileOutputStream(tmp);
                try {
                    ByteStreamsKt.copyTo(input, output, 8192);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(output, th);
                    throw th;
                }
                CloseableKt.closeFinally(output, null);
            } catch (Throwable th2) {
                CloseableKt.closeFinally(input, th2);
                throw th2;
            }
            CloseableKt.closeFinally(input, null);
            // Any exception during decompression becomes a Failure instead of propagating, and the
            // check below treats a Failure as false.
            result = tmp.length() == spec.size;
        } catch (Throwable th3) {
            result = new Failure(th3);
        }
        // install runs only when the decompressed size already matches; it repeats that size check
        // and adds the hash check.
        if ((Boolean) (result instanceof Failure ? Boolean.FALSE : result) && install(ctx, spec, tmp, gz)) {
            return true;
        }
        tmp.delete();
        gz.delete();
        return false;
    }

    /**
     * Validates tmp first by size, then by SHA-256, then replaces the installed file by deleting
     * the target and renaming tmp onto it. Each failing step logs its reason and deletes tmp,
     * while gz is deleted only on success.
     */
    public static boolean install(Context ctx, KernelSpec spec, File tmp, File gz) {
        String message;
        if (tmp.length() != spec.size) {
            message = "size mismatch: got " + tmp.length() + " expect " + spec.size;
        } else {
            String actual = sha256Hex(tmp);
            if (!StringsKt.equals(actual, spec.soSha256, true)) {
                message = "so hash mismatch: got=" + actual + " expect=" + spec.soSha256;
            } else {
                File target = new File(getKernelDir(ctx), FILE_NAME);
                // The previous kernel is removed before the rename; if the rename then fails, no
                // installed file remains and verifyInstalled reports false.
                target.delete();
                if (!tmp.renameTo(target)) {
                    message = "rename failed";
                } else {
                    // After the move the file is made read-only, and the cached path and length
                    // are updated so verifyInstalled can skip rehashing it.
                    target.setReadOnly();
                    gz.delete();
                    String absolutePath = target.getAbsolutePath();
                    KernelInstaller.kernelPath = absolutePath;
                    KernelInstaller.kernelSize = target.length();
                    Log.i(TAG, "kernel installed: " + target.length() + " bytes");
                    return true;
                }
            }
        }
        Log.e(TAG, message);
        tmp.delete();
        return false;
    }

    /** 计算文件的 SHA-256，失败时返回 null。 */
    public static String sha256Hex(File file) {
        Object result;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            FileInputStream input = new FileInputStream(file);
            try {
                // Reads in 64 KiB chunks; a count of zero or less ends the loop, which for
                // FileInputStream means end of file.
                byte[] buffer = new byte[65536];
                while (true) {
                    int read = input.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    digest.update(buffer, 0, read);
                }
            } catch (Throwable th) {
                CloseableKt.closeFinally(input, th);
                throw th;
            }
            CloseableKt.closeFinally(input, null);
            byte[] digestBytes = digest.digest();
            result = ArraysKt.joinToString(digestBytes, "", "", "", -1, "", b -> String.format("%02x", b));
        } catch (Throwable th2) {
            result = new Failure(th2);
        }
        return (String) (result instanceof Failure ? null : result);
    }

    /**
     * Falls back to 2.0.0 both when the package lookup throws and when versionName is null.
     */
    public static String getAppVersion(Context context) {
        Object result;
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName == null) {
                versionName = "2.0.0";
            }
            result = versionName;
        } catch (Throwable th) {
            result = new Failure(th);
        }
        if (result instanceof Failure) {
            return "2.0.0";
        }
        return (String) result;
    }

    /**
     * Loads the verified kernel into the process at most once per kernelLoaded flag; the method is
     * synchronized on this instance, and later calls return true at once. Any throwable from
     * System.load, such as UnsatisfiedLinkError, is logged and turned into false.
     */
    public synchronized boolean loadKernel(Context context) {
        Object result;
        if (KernelInstaller.kernelLoaded) {
            return true;
        }
        KernelSpec spec = selectSpec();
        if (spec == null) {
            return false;
        }
        // verifyInstalled re-checks the size and, unless cached, the digest, so a file failing
        // either check is not loaded.
        if (!verifyInstalled(context)) {
            return false;
        }
        File so = new File(getKernelDir(context), FILE_NAME);
        try {
            System.load(so.getAbsolutePath());
            KernelInstaller.kernelLoaded = true;
            Log.i(KernelInstaller.TAG, "kernel loaded: " + so.getAbsolutePath());
            result = true;
        } catch (Throwable th) {
            result = new Failure(th);
        }
        Throwable exceptionOrNull = result instanceof Failure ? ((Failure) result).exception : null;
        if (exceptionOrNull != null) {
            Log.e(KernelInstaller.TAG, "kernel load failed: " + exceptionOrNull.getMessage(), exceptionOrNull);
            result = false;
        }
        return (Boolean) result;
    }

    /**
     * Performs one-time libbox setup using the application context. It throws
     * IllegalStateException when the kernel cannot be loaded. initialized is set only after
     * Libbox.setup returns, so a failed attempt can be tried again.
     */
    public synchronized void setupLibbox(Context context) {
        try {
            if (KernelInstaller.initialized) {
                return;
            }
            Context context2 = context.getApplicationContext();
            KernelInstaller kernelInstaller = KernelInstaller.INSTANCE;
            // Loading happens before any Libbox call below.
            if (!kernelInstaller.loadKernel(context2)) {
                throw new IllegalStateException("内核未就绪，请先完成内核下载");
            }
            // A failure to set the locale is ignored so it does not stop setup.
            try {
                Libbox.setLocale(Locale.getDefault().toLanguageTag());
            } catch (Throwable unused) {
            }
            File baseDir = new File(context2.getFilesDir(), "libbox");
            baseDir.mkdirs();
            // getExternalFilesDir returns null when shared storage is unavailable; the working
            // folder then falls back to internal storage.
            File externalFilesDir = context2.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                externalFilesDir = context2.getFilesDir();
            }
            File workingDir = new File(externalFilesDir, "sing-box");
            workingDir.mkdirs();
            File tempDir = new File(context2.getCacheDir(), "libbox-temp");
            tempDir.mkdirs();
            SetupOptions options = new SetupOptions();
            options.setBasePath(baseDir.getPath());
            options.setWorkingPath(workingDir.getPath());
            options.setTempPath(tempDir.getPath());
            options.setFixAndroidStack(true);
            options.setLogMaxLines(3000L);
            options.setDebug(false);
            options.setCrashReportSource("VEXA");
            options.setAppVersion(getAppVersion(context2));
            options.setAppMarketingVersion(getAppVersion(context2));
            options.setOomKillerEnabled(false);
            options.setOomKillerDisabled(true);
            options.setPowerReportEnabled(false);
            // Device details are passed to libbox as a single JSON string.
            JSONObject metadata = new JSONObject();
            metadata.put("os", "Android " + Build.VERSION.RELEASE);
            metadata.put("sdk", Build.VERSION.SDK_INT);
            metadata.put("manufacturer", Build.MANUFACTURER);
            metadata.put("model", Build.MODEL);
            metadata.put("runtime", "libbox");
            options.setPlatformMetadata(metadata.toString());
            Libbox.setup(options);
            KernelInstaller.initialized = true;
            Log.i("LibboxInit", "libbox ready: base=" + baseDir.getPath());
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, checked or not, so callers see its real
            // type.
            throw sneakyThrow(thrown);
        }
    }

    // 不声明受检异常地原样抛出（JSONObject.put 声明了受检异常）
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final KernelInstaller INSTANCE;
    public static final KernelInstaller ALT_INSTANCE;

    static {
        INSTANCE = new KernelInstaller();
        // The same object under both names, so its synchronized methods hold one monitor over the
        // static state below.
        ALT_INSTANCE = INSTANCE;
    }

    /**
     * Process-wide state shared by the static methods and every instance; volatile makes a write
     * by one thread visible to readers on others.
     */
    public static volatile boolean kernelLoaded = false;
    public static volatile String kernelPath = "";
    public static volatile long kernelSize = -1;
    public static volatile boolean initialized = false;
}
