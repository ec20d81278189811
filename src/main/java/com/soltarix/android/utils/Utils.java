/*
 * Static helpers, plus a plain holder of one dialog's text. USB discovery flows from
 * findMidiOutputConnections through findMidiEndpoint to one running UsbInterfaceConnection per
 * matching interface. Signature checks flow from the three-argument a() through the key-parsing
 * a(String) to the PublicKey overload. The JSON readers build EngineMessage records, and
 * readInstruments also consults StoreManager for purchases and getDrawableId, which resolves names
 * against the MainApp context. readJsonArray and readJsonObject both read their text through
 * readTextFile.
 */
package com.soltarix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.text.TextUtils;

import com.billing.util.codec.base64.Base64;
import com.billing.util.codec.base64.Base64DecoderException;
import com.soltarix.android.buildconfiguration.AppBuildConfig;
import com.soltarix.android.igrandpianofull.MainApp;
import com.soltarix.android.igrandpianofull.core.EngineMessage;
import com.soltarix.android.billing.StoreManager;
import com.soltarix.android.usb.UsbDeviceFilter;
import com.soltarix.android.usb.UsbInterfaceConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for bitmaps, USB MIDI endpoints, files, JSON and purchase signatures. An instance
 * describes one alert dialog: its id, title, description and button labels.
 */
public class Utils {

    private int id;
    private String title;
    private String description;
    private String positiveButtonText;
    private String negativeButtonText;

    /**
     * Button labels stay null until setYesNoButtons(), setButtons() or setCancelButton() sets them.
     */
    public Utils(final int index, final String title, final String description) {
        this.id = index;
        this.title = title;
        this.description = description;
    }

    /**
     * Picks a power-of-two sample size for the bounds in options. For example, 4000x3000 with a
     * 1000x750 request gives 2 from the first loop. Then 12,000,000/2 = 6,000,000 pixels is halved
     * against a cap of 1,000*750*2 = 1,500,000 until it reaches 8.
     */
    public static int calculateInSampleSize(
            final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // When both sides already fit inside the request, the method returns 1 and the image is
        // decoded at full size.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Doubling stops once either halved side would drop to the requested size, so this
            // loop alone keeps both decoded sides above the request.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
            long totalPixels = height * width / inSampleSize;
            final long totalReqPixelsCap = reqWidth * reqHeight * 2;
            // This second pass caps the decoded pixel count at twice the requested area, even if a
            // side ends up below the request.
            while (totalPixels > totalReqPixelsCap) {
                // Each halving of the pixel figure is paired with one doubling of the sample size,
                // so inSampleSize stays a power of two.
                totalPixels /= 2;
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes twice: the first pass only fills outWidth/outHeight without allocating pixels, so
     * the sample size can be computed before the real decode.
     */
    public static Bitmap decodeSampledBitmap(final Context context, final int resId, final int reqWidth, final int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The return value of this bounds-only pass is discarded; only the sizes it writes into
        // options are used.
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // inMutable exists only from API 11 on, which is what isHoneycombOrLater() checks.
        if (isHoneycombOrLater()) {
            options.inMutable = true;
        }
        // Must be cleared, or the second decode would again return no bitmap.
        options.inJustDecodeBounds = false;
        // On API 11 and later the bitmap is mutable, so callers can draw on it; BitmapFactory
        // returns null if the resource cannot be decoded.
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * MIDI Streaming interfaces take the first endpoint in the given direction, whatever its type.
     * Other interfaces need at least one accepting filter, and then only bulk or interrupt
     * endpoints qualify. Returns null when nothing matches. deviceFilters is only read on the
     * non-MIDI path.
     */
    public static UsbEndpoint findMidiEndpoint(final UsbDevice dev, final UsbInterface intf, final int direction, final List deviceFilters) {
        final int endpointCount = intf.getEndpointCount();
        // MIDI device class is 1 and subclass is 3 (MIDI Streaming)
        if ((intf.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO) && (intf.getInterfaceSubclass() == 3)) {
            for (int i = 0; i < endpointCount; ++i) {
                final UsbEndpoint endpoint = intf.getEndpoint(i);
                // direction is compared as the caller gives it; findMidiOutputConnections passes
                // UsbConstants.USB_DIR_OUT.
                if (endpoint.getDirection() == direction) {
                    return endpoint;
                }
            }
        } else {
            boolean supported = false;
            // An empty filter list leaves supported false, so every non-MIDI interface is
            // rejected; a null list throws NullPointerException here, and each element is cast to
            // UsbDeviceFilter.
            for (final Iterator it = deviceFilters.iterator(); it.hasNext(); ) {
                // Filters judge the whole device, not this interface, so one accepting filter
                // admits every interface of that device.
                if (((UsbDeviceFilter) it.next()).accepts(dev)) {
                    supported = true;
                    break;
                }
            }
            if (!supported) {
                final StringBuilder str = new StringBuilder("unsupported interface: ");
                str.append(intf);
                return null;
            }
            // Control and isochronous endpoints are skipped, and among the rest the lowest index
            // with the wanted direction wins.
            for (int i = 0; i < endpointCount; ++i) {
                final UsbEndpoint endpoint = intf.getEndpoint(i);
                if (((endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) || (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT)) && (endpoint.getDirection() == direction)) {
                    return endpoint;
                }
            }
        }
        return null;
    }

    /**
     * Returns a creator that delegates every call to factory: on API 13 and later a
     * ClassLoaderCreator built here, otherwise the one ParcelableCompat builds.
     */
    public static Parcelable.Creator newCreator(final ParcelableCompatCreatorCallbacks factory) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Class-loader aware: the loader that the caller passes reaches the factory.
            return new Parcelable.ClassLoaderCreator() {
                public Object createFromParcel(Parcel in, ClassLoader loader) { return factory.createFromParcel(in, loader); }
                // The one-argument form passes a null loader, leaving the choice of loader to the
                // factory.
                public Object createFromParcel(Parcel in) { return factory.createFromParcel(in, null); }
                public Object[] newArray(int size) { return factory.newArray(size); }
            };
        }
        return ParcelableCompat.newCreator(factory);
    }

    /**
     * Returns null if the file is missing, MD5 is unavailable or the file cannot be opened. A read
     * failure becomes a RuntimeException instead.
     */
    public static String md5(final File file) {
        String result = null;
        if (file.exists()) {
            final MessageDigest messagedigest;
            try {
                messagedigest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException nsaex) {
                return result;
            }
            final InputStream inputstream;
            try {
                inputstream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                return result;
            }
            // Reads in 8 KB chunks, so a large file is never held in memory whole.
            final byte buffer[] = new byte[8192];
            int c;
            try {
                while ((c = inputstream.read(buffer)) > 0) {
                    messagedigest.update(buffer, 0, c);
                }
                final byte bytes[] = messagedigest.digest();
                // Signum 1 treats the digest as unsigned, so a leading byte of 0x80 or above does
                // not yield a negative number.
                final BigInteger bi = new BigInteger(1, bytes);
                // toString(16) drops leading zeros. %32s left-pads with spaces, which become
                // zeros, so a digest starting with 0x0a keeps its "0a".
                result = String.format("%32s", new Object[]{bi.toString(16)})
                        .replace(' ', '0');
            } catch (IOException e) {
                throw new RuntimeException("Unable to process file for MD5", e);
            } finally {
                try {
                    // Runs after the RuntimeException too, so the stream is closed on every path
                    // once opened.
                    inputstream.close();
                } catch (IOException e) {
                    // a failed close does not affect the digest
                }
            }
        }
        return result;
    }

    /**
     * Expects Base64 of an X.509-encoded RSA public key. Bad Base64 or key bytes throw
     * IllegalArgumentException, and a missing RSA provider throws RuntimeException.
     */
    public static PublicKey a(final String encodedPublicKey) {
        // Base64 is the bundled billing codec, not android.util.Base64, and it reports bad input
        // through its own checked Base64DecoderException.
        try {
            final byte[] decodedKey = Base64.decode(encodedPublicKey);
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // X509EncodedKeySpec expects DER-encoded SubjectPublicKeyInfo, so that is what the
            // decoded bytes must hold.
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException iae) {
            throw new IllegalArgumentException(iae);
        }
    }

    /**
     * Returns the instruments the user may load from the given JSON text, with unpurchased pack
     * entries left out; readInstruments defines the format and failure rules.
     */
    public static ArrayList parseInstruments(final Context context, final String jsonString) {
        AppBuildConfig.getInstance();
        return readInstruments(context, jsonString);
    }

    /**
     * Interfaces without an OUT endpoint are left out. The returned set cannot be modified.
     */
    public static Set findMidiOutputConnections(
            final UsbDevice dev,
            final UsbDeviceConnection connection,
            final List deviceFilters) {
        // UsbInterfaceConnection keeps Object equality, so every connection built below is a
        // distinct element.
        final Set interfaces = new HashSet();
        final int intfCount = dev.getInterfaceCount();
        for (int i = 0; i < intfCount; i++) {
            final UsbInterface intf = dev.getInterface(i);
            if (intf != null) {
                final UsbEndpoint outEndpoint =
                        findMidiEndpoint(dev, intf, UsbConstants.USB_DIR_OUT, deviceFilters);
                if (outEndpoint != null) {
                    // Each match claims its interface and starts a writer thread at once, all
                    // sharing the one UsbDeviceConnection; the returned set is the caller's only
                    // handle on them.
                    interfaces.add(new UsbInterfaceConnection(dev, connection, intf, outEndpoint));
                }
            }
        }
        return Collections.unmodifiableSet(interfaces);
    }

    /**
     * Copies until read returns 0 or -1. Both streams are closed here, including the caller's
     * input, even when copying fails.
     */
    public static void copyToFile(
            final InputStream in, final File dest) throws IOException {

        // Starts as null so the finally block can tell whether dest was opened; if opening fails,
        // only in is closed.
        OutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            final byte[] buffer = new byte[1024];
            int count;
            // Copies in 1 KB chunks.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Writes the short class name, '{' and the identity hash in hex. No closing brace is written.
     */
    public static void buildShortClassTag(final Object o, final StringBuilder output) {
        // A null object writes the bare text null, with no brace or hash.
        if (o == null) {
            output.append("null");
            return;
        }
        String className = o.getClass().getSimpleName();
        // Anonymous classes have an empty simple name, so the text after the last dot is used
        // instead, e.g. "com.x.Foo$1" gives "Foo$1".
        if ((className == null) || (className.length() <= 0)) {
            className = o.getClass().getName();
            // A name with no dot, as in the default package, gives -1 and is kept whole.
            int pos = className.lastIndexOf('.');
            if (pos > 0) {
                className = className.substring(pos + 1);
            }
        }
        // For example, an ArrayList whose identity hash is 255 adds "ArrayList{ff".
        output.append(className).append('{').append(Integer.toHexString(System.identityHashCode(o)));
    }

    /**
     * Copies one asset to a file path through copyToFile, which closes both streams; any
     * exception, such as a missing asset or a null path, is printed and reported as false.
     */
    public static boolean copyAsset(
            final Context context, final String sourceAssetPath, final String destFilePath) {
        try {
            // Collapses doubled slashes, e.g. "fonts//a.ttf" becomes "fonts/a.ttf".
            final String assetName = sourceAssetPath.replace("//", "/");
            // Nothing here creates directories, so the parent of destFilePath must already exist.
            final File f = new File(destFilePath);
            copyToFile(context.getAssets().open(assetName), f);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Null or empty arguments give false before the key is parsed, but a malformed key still
     * throws from a(String).
     */
    public static boolean a(final String base64EncodedPublicKey, final String data, final String signature) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(base64EncodedPublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        // The key is decoded anew on every call and then handed to the PublicKey overload.
        final PublicKey key = a(base64EncodedPublicKey);
        return a(key, data, signature);
    }

    /**
     * Verifies SHA1withRSA over the default-charset bytes of signedData. Any crypto or Base64
     * failure reports false.
     */
    public static boolean a(final PublicKey publicKey, final String signedData, final String signature) {
        // A null signedData throws NullPointerException at getBytes(), which none of the catches
        // below handle.
        try {
            final Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // On Android the default charset is UTF-8, so signedData must encode to exactly the
            // bytes that were signed.
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature))) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        } catch (SignatureException e) {
        } catch (Base64DecoderException iae) {
        }
        return false;
    }

    /**
     * Reads the "instruments" array. Each entry needs index, title, image and pack. A JSON error
     * stops parsing, and the entries gathered so far are returned.
     */
    private static ArrayList readInstruments(final Context context, final String jsonString) {

        // Raw list of EngineMessage used as instrument records: param holds the index, pianoName
        // the title, imageRes and iconRes drawable ids, and inAppCode the pack.
        final ArrayList instruments = new ArrayList();
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);

            // getJSONArray throws when the key is missing, so such input yields an empty list.
            final JSONArray instrumentsArray = jsonObject.getJSONArray("instruments");
            for (int i = 0; i < instrumentsArray.length(); i++) {
                final JSONObject instrumentObj = instrumentsArray.getJSONObject(i);

                final EngineMessage newInstrument = new EngineMessage();
                newInstrument.param = instrumentObj.getInt("index");
                newInstrument.pianoName = instrumentObj.getString("title");
                // For an image value "x" this looks up the drawable "grandpiano_gallery_x", giving
                // 0 if it does not exist.
                newInstrument.imageRes = getDrawableId("gallery_" + instrumentObj.getString("image"));
                // The label name comes from the title, e.g. "Rock'n Roll-Piano" gives
                // "gallery_rockn_roll_piano_label_on" before getDrawableId() adds its prefix.
                newInstrument.iconRes = getDrawableId("gallery_" + newInstrument.pianoName.toLowerCase().replace("'", "").replace(" ", "_").replace("+", "_").replace("-", "_") + "_label_on");
                // instrument pack
                newInstrument.inAppCode = instrumentObj.getString("pack");

                boolean instrumentAvailable;
                AppBuildConfig.getInstance();
                // Entries in this pack, matched ignoring case, are kept only once purchased. All
                // other packs are always kept.
                if (newInstrument.inAppCode.equalsIgnoreCase("irigmidisoundpack")) {
                    // check for purchase
                    StoreManager storeManager = StoreManager.getInstance(context);
                    // Purchase state is read once, at parse time, so a later purchase does not
                    // change a list already returned.
                    instrumentAvailable = storeManager.isPurchased("irigmidisoundpack");
                } else {
                    instrumentAvailable = true;
                }

                if (instrumentAvailable) {
                    // Skipped entries leave gaps in the param values, while the list itself stays
                    // dense.
                    instruments.add(newInstrument);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return instruments;
    }

    /**
     * A JSON error stops parsing, and the songs read so far are returned.
     */
    public static ArrayList parseDemoSongs(final String jsonString) {
        // Each entry needs id, title, musicalduration and absoluteduration, which go to id, name,
        // value and alternateValue; both durations stay strings.
        final ArrayList songs = new ArrayList();
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            // A missing "demosongs" key throws at once, giving an empty list.
            final JSONArray songsArray = jsonObject.getJSONArray("demosongs");
            for (int i = 0; i < songsArray.length(); i++) {
                final JSONObject songObj = songsArray.getJSONObject(i);

                final EngineMessage newSong = new EngineMessage();
                newSong.id = songObj.getInt("id");
                newSong.name = songObj.getString("title");
                newSong.value = songObj.getString("musicalduration");
                newSong.alternateValue = songObj.getString("absoluteduration");
                songs.add(newSong);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return songs;
    }

    /**
     * Returns false on any IOException, including an entry that resolves outside the destination.
     * An empty destinationDir checks against ".".
     */
    public static boolean unzip(final String destinationDir, final String zipFileName) {
        try {
            // A zip file that cannot be opened throws FileNotFoundException, an IOException, so
            // the method returns false.
            final FileInputStream fis = new FileInputStream(zipFileName);
            final ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            final File baseDir = new File(destinationDir.isEmpty() ? "." : destinationDir);
            ZipEntry ze;
            final byte[] buffer = new byte[1024];
            int count;

            while ((ze = zis.getNextEntry()) != null) {
                final String filename = ze.getName();
                // No separator is inserted, so destinationDir needs a trailing one. Otherwise
                // "out" plus "a.txt" becomes "outa.txt", which fails the check.
                final File target = new File(destinationDir + filename);
                // For example, destinationDir "/data/out/" with the entry "../evil" resolves to
                // "/data/evil", which isWithin rejects.
                if (!isWithin(baseDir, target)) {
                    // The archive is closed before the throw so its file is released; the catch
                    // then reports false.
                    zis.close();
                    throw new IOException("Zip entry outside of destination directory: " + filename);
                }

                // Directories are created only for directory entries. A file whose parent was not
                // listed fails to open, and the whole extraction returns false.
                if (ze.isDirectory()) {
                    target.mkdirs();
                    continue;
                }

                // An existing file at the target is overwritten.
                final FileOutputStream fout = new FileOutputStream(target);

                // read returns -1 at the end of the current entry, not the end of the archive, so
                // each file gets only its own bytes.
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                fout.close();
                zis.closeEntry();
            }

            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The appended separator keeps
     * "/data/out" from accepting "/data/outside".
     */
    private static boolean isWithin(final File baseDir, final File target) throws IOException {
        // getCanonicalPath can throw IOException, which unzip turns into a false result.
        final String base = baseDir.getCanonicalPath();
        final String path = target.getCanonicalPath();
        final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // The equality test admits an entry that resolves to the destination directory itself.
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Builds EngineMessage records from the "controlslist" array: id goes to paramId, title to
     * name, and min and max to float minValue and maxValue; a JSON error keeps the entries read so
     * far.
     */
    public static ArrayList parseControls(final String jsonString) {
        final ArrayList controls = new ArrayList();
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            final JSONArray controlsArray = jsonObject.getJSONArray("controlslist");
            for (int i = 0; i < controlsArray.length(); i++) {
                final JSONObject controlObj = controlsArray.getJSONObject(i);

                final EngineMessage newControl = new EngineMessage();
                newControl.paramId = controlObj.getInt("id");
                newControl.name = controlObj.getString("title");
                // min and max are read as strings. A non-numeric value throws
                // NumberFormatException, which is not caught here.
                newControl.minValue = Float.parseFloat(controlObj.getString("min"));
                newControl.maxValue = Float.parseFloat(controlObj.getString("max"));
                controls.add(newControl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return controls;
    }

    /**
     * Returns the id of "grandpiano_" + name, or 0 if no such drawable exists.
     */
    public static int getDrawableId(final String name) {
        int drawableId;
        final String theDrawable1 = "grandpiano_" + name;
        final String theDrawable2 = "electric_" + name;
        // Resolves names through the MainApp singleton instead of a caller's Context.
        final Context appContext = MainApp.getInstance();
        // getIdentifier matches names at run time, so the result is 0 unless a drawable file named
        // exactly, for example, "grandpiano_gallery_x" exists.
        drawableId = appContext.getResources().getIdentifier(theDrawable1, "drawable", appContext.getPackageName());
        final int drawableId2 = appContext.getResources().getIdentifier(theDrawable2, "drawable", appContext.getPackageName());
        AppBuildConfig.getInstance();
        return drawableId;
    }

    /**
     * Decodes a file at full size, since no inSampleSize is set, making it mutable on API 11 and
     * later; BitmapFactory returns null if the file cannot be decoded.
     */
    public static Bitmap decodeMutableBitmap(final String imagePath) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmapImage = BitmapFactory.decodeFile(imagePath, options);
        if (isHoneycombOrLater()) {
            options.inMutable = true;
        }
        // Decode the full bitmap
        options.inJustDecodeBounds = false;
        bitmapImage = BitmapFactory.decodeFile(imagePath, options);
        return bitmapImage;
    }

    /**
     * Returns "" for a null, empty or missing path. Each line gets "\n". hasNext() is false once
     * only whitespace remains, so trailing blank lines are dropped.
     */
    public static String readTextFile(final String filePath) {
        String content = "";
        if (filePath != null && (!filePath.isEmpty())) {
            final File file = new File(filePath);
            if (file.exists()) {
                try {
                    // Scanner reads the file in the platform default charset.
                    final Scanner scan = new Scanner(file);
                    while (scan.hasNext()) {
                        // nextLine() strips either "\r\n" or "\n", so both line-end styles come
                        // out as "\n".
                        content += scan.nextLine() + "\n";
                    }
                    scan.close();
                } catch (FileNotFoundException e) {
                    // A file that vanishes between exists() and opening lands here, and "" is
                    // returned.
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * Returns null when the text is not a JSON array, which includes a missing file since
     * readTextFile() then returns "".
     */
    public static JSONArray readJsonArray(final String filePath) {
        final String jsonString = readTextFile(filePath);
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Returns null when the text is not a JSON object, which includes a missing file.
     */
    public static JSONObject readJsonObject(final String filePath) {
        final String jsonString = readTextFile(filePath);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Shared by both bitmap decoders to guard inMutable, which exists from API 11 on.
     */
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Overwrites both labels; any later setter replaces them again.
     */
    public void setYesNoButtons() {
        this.positiveButtonText = "Yes";
        this.negativeButtonText = "No";
    }

    /**
     * Labels are stored as given, null included.
     */
    public void setButtons(final String yesLabel, final String noLabel) {
        this.positiveButtonText = yesLabel;
        this.negativeButtonText = noLabel;
    }

    /**
     * Leaves a single "Cancel" label, so getNegativeButtonText() returns null afterwards.
     */
    public void setCancelButton() {
        this.positiveButtonText = "Cancel";
        this.negativeButtonText = null;
    }

    /**
     * These fixed answers (no edit field, no list items, no neutral button, zero limits) make
     * every instance a plain dialog with at most two buttons.
     */
    public boolean isShowEdit() {
        return false;
    }

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDefaultEditText() {
        return null;
    }

    public String getPositiveButtonText() {
        return this.positiveButtonText;
    }

    public String getNegativeButtonText() {
        return this.negativeButtonText;
    }

    public int getEditMaxLength() {
        return 0;
    }

    public int getReferenceIndex() {
        return 0;
    }

    public CharSequence[] getListItems() {
        return null;
    }

    public String getNeutralButtonText() {
        return null;
    }
}
