package com.fendazo.boardroom.utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * Remote screenshot capture helpers.
 */
public final class RemoteScreenshotCapture {
    private static final byte[] PNG_SIGNATURE = new byte[] {
            (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'
    };
    /**
     * 32 MiB (33,554,432 bytes). capture and isStructurallyValidPng both enforce it.
     */
    private static final long MAX_FILE_BYTES = 32L * 1024L * 1024L;
    /**
     * Cap on one chunk's declared data length, checked before reading it.
     */
    private static final int MAX_CHUNK_BYTES = 16 * 1024 * 1024;
    /**
     * Cap on width × height. For example, 10,000 × 10,000 is exactly allowed.
     */
    private static final long MAX_PIXELS = 100000000L;

    private RemoteScreenshotCapture() {
    }

    /**
     * Runs the executor against a freshly created empty file, then accepts the output only if it
     * is a non-empty, bounded, readable, well-formed PNG. Each result carries a sanitized failure
     * type.
     */
    public static CaptureResult capture(File outputFile, CommandExecutor executor) {
        if (outputFile == null || executor == null) {
            return CaptureResult.failure(-1, "invalid-argument", 0L);
        }
        // A leftover file is removed first, so an earlier capture cannot pass as this command's
        // output.
        if (outputFile.exists() && !outputFile.delete()) {
            return CaptureResult.failure(-1, "stale-file-delete-failed", outputFile.length());
        }
        try {
            if (!outputFile.createNewFile()) {
                return CaptureResult.failure(-1, "file-create-failed", 0L);
            }
        } catch (IOException e) {
            return CaptureResult.failure(-1, "file-create-failed", 0L);
        }
        CommandResult commandResult;
        try {
            commandResult = executor.execute(outputFile.getAbsolutePath());
        } catch (Exception e) {
            cleanup(outputFile);
            return CaptureResult.failure(-1, "command-exception", 0L);
        }
        if (commandResult == null) {
            cleanup(outputFile);
            return CaptureResult.failure(-1, "command-result-missing", 0L);
        }
        // Length is read before the exit-code check, so a failed result still reports what the
        // command left behind.
        long length = outputFile.exists() ? outputFile.length() : 0L;
        if (commandResult.exitCode != 0) {
            cleanup(outputFile);
            return CaptureResult.failure(commandResult.exitCode,
                    commandResult.failureType.isEmpty() ? "command-failed" : commandResult.failureType, length);
        }
        if (!outputFile.isFile()) {
            return CaptureResult.failure(commandResult.exitCode, "file-missing", 0L);
        }
        if (length <= 0L) {
            cleanup(outputFile);
            return CaptureResult.failure(commandResult.exitCode, "file-empty", length);
        }
        if (length > MAX_FILE_BYTES) {
            cleanup(outputFile);
            return CaptureResult.failure(commandResult.exitCode, "file-too-large", length);
        }
        if (!outputFile.canRead()) {
            cleanup(outputFile);
            return CaptureResult.failure(commandResult.exitCode, "file-unreadable", length);
        }
        if (!isStructurallyValidPng(outputFile)) {
            cleanup(outputFile);
            return CaptureResult.failure(commandResult.exitCode, "invalid-png", length);
        }
        String hash;
        try {
            hash = sha256Prefix(outputFile);
        } catch (IOException e) {
            cleanup(outputFile);
            return CaptureResult.failure(commandResult.exitCode, "hash-failed", length);
        }
        return CaptureResult.success(commandResult.exitCode, length, hash);
    }

    public static UploadCompletion finishUpload(File outputFile, boolean uploadSuccess) {
        // The file is deleted whether or not the upload succeeded. The result reports both
        // outcomes separately.
        boolean outputCleaned = cleanup(outputFile);
        return new UploadCompletion(uploadSuccess, outputCleaned);
    }

    public static boolean cleanup(File file) {
        // True when nothing is left: a null file, an absent file, or a successful delete.
        return file == null || !file.exists() || file.delete();
    }

    public static boolean isStructurallyValidPng(File file) {
        // The file must hold more than the 8-byte signature.
        if (file == null || !file.isFile() || file.length() <= PNG_SIGNATURE.length
                || file.length() > MAX_FILE_BYTES) {
            return false;
        }
        DataInputStream input = null;
        try {
            input = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            for (byte expected : PNG_SIGNATURE) {
                if (input.readUnsignedByte() != (expected & 0xFF)) {
                    return false;
                }
            }
            boolean headerSeen = false;
            boolean imageDataSeen = false;
            byte[] buffer = new byte[8192];
            while (true) {
                // readInt is signed big-endian. Lengths above 2^31-1 read as negative and are
                // rejected.
                int length = input.readInt();
                if (length < 0 || length > MAX_CHUNK_BYTES) {
                    return false;
                }
                byte[] typeBytes = new byte[4];
                input.readFully(typeBytes);
                String type = new String(typeBytes, "US-ASCII");
                // The PNG CRC covers the type and data bytes but not the length field.
                CRC32 crc = new CRC32();
                crc.update(typeBytes);
                if (!headerSeen) {
                    // The first chunk must be IHDR with a 13-byte body.
                    if (!"IHDR".equals(type) || length != 13) {
                        return false;
                    }
                    byte[] ihdr = new byte[length];
                    input.readFully(ihdr);
                    crc.update(ihdr);
                    long width = readUnsignedInt(ihdr, 0);
                    long height = readUnsignedInt(ihdr, 4);
                    // Dividing avoids overflowing the multiplication. With height 10,000, width
                    // may be at most 10,000.
                    if (width <= 0L || height <= 0L || width > MAX_PIXELS / height) {
                        return false;
                    }
                    headerSeen = true;
                } else {
                    int remaining = length;
                    while (remaining > 0) {
                        // read may return fewer bytes than asked, so loop until the whole chunk
                        // body is consumed.
                        int read = input.read(buffer, 0, Math.min(buffer.length, remaining));
                        if (read < 0) {
                            return false;
                        }
                        crc.update(buffer, 0, read);
                        remaining -= read;
                    }
                }
                // The stored CRC is masked to unsigned so it compares with CRC32.getValue().
                long declaredCrc = input.readInt() & 0xFFFFFFFFL;
                if (crc.getValue() != declaredCrc) {
                    return false;
                }
                if ("IDAT".equals(type)) {
                    imageDataSeen = true;
                } else if ("IEND".equals(type)) {
                    if (length != 0) {
                        return false;
                    }
                    break;
                }
            }
            // Requires IHDR, at least one IDAT, and no trailing bytes after IEND.
            return headerSeen && imageDataSeen && input.read() == -1;
        } catch (EOFException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Big-endian unsigned 32-bit. For example, bytes 00 00 07 80 give 1920.
     */
    private static long readUnsignedInt(byte[] bytes, int offset) {
        return ((long) bytes[offset] & 0xFFL) << 24
                | ((long) bytes[offset + 1] & 0xFFL) << 16
                | ((long) bytes[offset + 2] & 0xFFL) << 8
                | ((long) bytes[offset + 3] & 0xFFL);
    }

    /**
     * Hashes the whole file and returns the first 6 digest bytes as 12 lowercase hex characters.
     */
    private static String sha256Prefix(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("SHA-256 unavailable", e);
        }
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                if (read > 0) {
                    digest.update(buffer, 0, read);
                }
            }
        } finally {
            if (input != null) {
                input.close();
            }
        }
        byte[] bytes = digest.digest();
        StringBuilder builder = new StringBuilder(12);
        for (int i = 0; i < 6; i++) {
            builder.append(String.format("%02x", bytes[i] & 0xFF));
        }
        return builder.toString();
    }

    private static String safeReason(String value) {
        if (value == null) {
            return "";
        }
        // Characters outside letters, digits, "_" and "-" become "-", then the result is cut to 48
        // characters. For example, "exit 1" becomes "exit-1".
        String safeValue = value.replaceAll("[^a-zA-Z0-9_-]", "-");
        return safeValue.length() > 48 ? safeValue.substring(0, 48) : safeValue;
    }

    public interface CommandExecutor {
        CommandResult execute(String outputPath) throws Exception;
    }

    public static final class CommandResult {
        public final int exitCode;
        public final String failureType;

        public CommandResult(int exitCode, String failureType) {
            this.exitCode = exitCode;
            this.failureType = safeReason(failureType);
        }
    }

    public static final class CaptureResult {
        public final boolean success;
        public final int exitCode;
        public final String failureType;
        public final long length;
        public final String sha256Prefix;

        private CaptureResult(boolean success, int exitCode, String failureType,
                              long length, String sha256Prefix) {
            this.success = success;
            this.exitCode = exitCode;
            this.failureType = safeReason(failureType);
            this.length = length;
            // Null becomes "", so callers never see a null prefix.
            this.sha256Prefix = sha256Prefix == null ? "" : sha256Prefix;
        }

        public static CaptureResult success(int exitCode, long length, String sha256Prefix) {
            return new CaptureResult(true, exitCode, "none", length, sha256Prefix);
        }

        public static CaptureResult failure(int exitCode, String failureType, long length) {
            return new CaptureResult(false, exitCode, failureType, length, "");
        }
    }

    public static final class UploadCompletion {
        public final boolean uploadSucceeded;
        public final boolean cleanupSucceeded;

        private UploadCompletion(boolean uploadSucceeded, boolean cleanupSucceeded) {
            this.uploadSucceeded = uploadSucceeded;
            this.cleanupSucceeded = cleanupSucceeded;
        }
    }
}
