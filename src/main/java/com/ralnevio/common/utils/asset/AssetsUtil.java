package com.ralnevio.common.utils.asset;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files packaged in the application's assets.
 */
public final class AssetsUtil {

    private AssetsUtil() {
    }

    /**
     * @return the asset's bytes, or null when there is no such asset
     */
    public static byte[] getAssets(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads an asset through its file descriptor, which the package gives only for assets stored
     * uncompressed.
     *
     * @return the asset's bytes, or null when there is no such asset or it is stored compressed
     */
    public static byte[] getCompressedFileDataFromAsset(Context context, String assetPath) {
        try (AssetFileDescriptor descriptor = context.getAssets().openFd(assetPath);
             DataInputStream in = new DataInputStream(descriptor.createInputStream())) {
            byte[] data = new byte[(int) descriptor.getLength()];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
