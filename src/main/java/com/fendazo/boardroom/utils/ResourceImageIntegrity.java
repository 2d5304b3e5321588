/*
 * Checks that a local image file is structurally sound and small enough to use, without decoding
 * it to a bitmap. validate reads the first twelve bytes to recognise PNG, JPEG, GIF or WebP,
 * rewinds, and hands one RandomAccessFile to a walker for that format. Each walker moves through
 * chunks, segments or blocks in order, rejects any length that runs past the file end, and returns
 * the format and dimensions. validate then applies dimension, pixel-count and compression-ratio
 * limits. Any exception thrown while parsing becomes "structure-invalid". The class also offers
 * length checks for streamed downloads and a priority rule for picking a recovery candidate.
 */
package com.fendazo.boardroom.utils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

/**
 * Bounded structural validator for untrusted image files.
 *
 * Checks the container structure, dimensions and size limits of PNG, JPEG,
 * GIF and WebP files without allocating an output bitmap. PNG image data is
 * inflated only to verify its length against the header.
 */
public final class ResourceImageIntegrity {
    /**
     * Upper bound on file size. It also caps single PNG and WebP chunk lengths and the running
     * total accepted by canAppend.
     */
    public static final long MAX_IMAGE_BYTES = 32L * 1024L * 1024L;
    public static final int MAX_DIMENSION = 16_384;
    /**
     * Equals 104,857,600 pixels, so 10240x10240 fits exactly while 16384x16384 is rejected even
     * though each side is within MAX_DIMENSION.
     */
    public static final long MAX_PIXELS = 100L * 1024L * 1024L;
    public static final int MAX_GIF_FRAMES = 200;
    /**
     * Cap on decompressed PNG data, checked against the predicted length before inflating and
     * against the running output count while inflating.
     */
    private static final long MAX_INFLATED_BYTES = 128L * 1024L * 1024L;
    /**
     * Floor for the compression-ratio check: at least this many pixels are allowed whatever the
     * file size.
     */
    private static final long BASE_PIXEL_ALLOWANCE = 4L * 1024L * 1024L;
    /**
     * A 1,000-byte file gets max(4,194,304, 2,048,000) = 4,194,304 pixels, while a 10,000-byte
     * file gets 20,480,000.
     */
    private static final long MAX_PIXELS_PER_COMPRESSED_BYTE = 2048L;

    public enum RecoveryChoice {
        CURRENT,
        PREVIOUS,
        ORPHAN,
        NONE
    }

    private ResourceImageIntegrity() {
    }

    /**
     * Returns the first true flag in the fixed order current, previous, orphan, so passing true
     * for all three gives CURRENT. NONE is returned only when all three are false.
     */
    public static RecoveryChoice chooseRecovery(
            boolean current, boolean previous, boolean orphan) {
        if (current) {
            return RecoveryChoice.CURRENT;
        }
        if (previous) {
            return RecoveryChoice.PREVIOUS;
        }
        if (orphan) {
            return RecoveryChoice.ORPHAN;
        }
        return RecoveryChoice.NONE;
    }

    /**
     * On failure, format is empty and both dimensions are zero. On success, reason is "ok".
     */
    public static final class Result {
        public final boolean valid;
        public final String reason;
        public final String format;
        public final int width;
        public final int height;

        private Result(boolean valid, String reason, String format, int width, int height) {
            this.valid = valid;
            this.reason = reason;
            this.format = format;
            this.width = width;
            this.height = height;
        }
    }

    public static Result validate(File file) {
        // A missing path and a directory both fail here, before any file handle is opened.
        if (file == null || !file.isFile()) return fail("file-missing");
        long length = file.length();
        // An empty file is rejected before reading, so every later branch can assume at least one
        // byte.
        if (length <= 0 || length > MAX_IMAGE_BYTES) return fail("file-size-invalid");
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            byte[] head = new byte[12];
            // Twelve bytes is the longest signature needed (WebP). Shorter files read only what
            // exists, and the length guards below keep those files away from checks that need more
            // bytes.
            int headLength = (int) Math.min(head.length, length);
            raf.readFully(head, 0, headLength);
            // Each walker re-reads its own signature from offset zero, so the pointer must be
            // rewound here.
            raf.seek(0L);

            Result result;
            if (headLength >= 8 && isPng(head)) {
                result = validatePng(raf, length);
            } else if (headLength >= 2 && unsigned(head[0]) == 0xFF
                    && unsigned(head[1]) == 0xD8) {
                result = validateJpeg(raf, length);
            } else if (headLength >= 6 && isGif(head)) {
                result = validateGif(raf, length);
            } else if (headLength >= 12 && isWebp(head)) {
                result = validateWebp(raf, length);
            } else {
                return fail("format-unsupported");
            }
            // A format-specific failure reason is returned unchanged. Only parsed dimensions move
            // on to the shared limits.
            if (!result.valid) return result;
            return validateResourceLimits(result.format,
                    result.width,
                    result.height,
                    length);
        } catch (Exception error) {
            // Truncation surfaces here as EOFException from readFully or IllegalStateException
            // from readUnsignedByte and skipExact, so every walker can read without checking for
            // end of file.
            return fail("structure-invalid");
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Walks PNG chunks, each made of a length, a type, the data and a CRC, and verifies each CRC
     * over the type and data. Inflating the image data is a second pass that runs only once IEND
     * is found as the final chunk.
     */
    private static Result validatePng(RandomAccessFile input, long length) throws Exception {
        input.readFully(new byte[8]);
        boolean sawHeader = false;
        boolean sawData = false;
        int width = 0;
        int height = 0;
        int bitDepth = 0;
        int colorType = 0;
        int interlace = 0;
        byte[] typeBytes = new byte[4];
        byte[] buffer = new byte[8192];
        while (input.getFilePointer() < length) {
            // Twelve bytes is the smallest possible chunk: a 4-byte length, a 4-byte type and a
            // 4-byte CRC with no data.
            if (length - input.getFilePointer() < 12) {
                return fail("png-truncated");
            }
            long chunkSize = readUnsignedInt(input);
            // The pointer is now past the length field, so the 8 subtracted covers the type and
            // CRC that still have to fit after the data.
            if (chunkSize > MAX_IMAGE_BYTES
                    || chunkSize > length - input.getFilePointer() - 8) {
                return fail("png-truncated");
            }
            input.readFully(typeBytes);
            String type = ascii(typeBytes);
            CRC32 crc = new CRC32();
            crc.update(typeBytes);
            long remaining = chunkSize;
            // IHDR data is read and parsed here. Setting remaining to zero keeps the streaming
            // loop below from reading it again.
            if ("IHDR".equals(type)) {
                if (sawHeader || chunkSize != 13) return fail("png-header-invalid");
                byte[] header = new byte[13];
                input.readFully(header);
                crc.update(header);
                width = readInt(header, 0);
                height = readInt(header, 4);
                bitDepth = unsigned(header[8]);
                colorType = unsigned(header[9]);
                int compression = unsigned(header[10]);
                int filter = unsigned(header[11]);
                interlace = unsigned(header[12]);
                if (!validPngHeader(bitDepth,
                        colorType,
                        compression,
                        filter,
                        interlace)) {
                    return fail("png-header-invalid");
                }
                sawHeader = true;
                remaining = 0;
            }
            // Other chunk data is only streamed through the 8192-byte buffer to feed the CRC, so a
            // large chunk never needs a matching allocation.
            while (remaining > 0) {
                int toRead = (int) Math.min(buffer.length, remaining);
                input.readFully(buffer, 0, toRead);
                crc.update(buffer, 0, toRead);
                remaining -= toRead;
            }
            long expectedCrc = readUnsignedInt(input);
            if (crc.getValue() != expectedCrc) return fail("png-crc-invalid");
            if ("IDAT".equals(type)) {
                sawData = true;
            } else if ("IEND".equals(type)) {
                // IEND must be empty and end exactly at the file end, and both a header and at
                // least one IDAT must already have been seen.
                if (chunkSize != 0 || !sawHeader || !sawData || input.getFilePointer() != length) {
                    return fail("png-end-invalid");
                }
                String dataFailure = validatePngInflatedData(input,
                        length,
                        width,
                        height,
                        bitDepth,
                        colorType,
                        interlace);
                if (dataFailure.length() > 0) return fail(dataFailure);
                return ok("png", width, height);
            } else if (!sawHeader) {
                return fail("png-header-missing");
            }
        }
        return fail("png-end-missing");
    }

    /**
     * Returns an empty string on success or a failure reason. It rescans from just after the
     * signature and feeds every IDAT payload into one Inflater, counting output bytes while
     * overwriting the same buffer. Chunk lengths were already bounded by validatePng, so this pass
     * trusts them.
     */
    private static String validatePngInflatedData(
            RandomAccessFile input, long length, int width, int height,
            int bitDepth, int colorType, int interlace) throws Exception {
        long expected = expectedPngInflatedLength(width,
                height,
                bitDepth,
                colorType,
                interlace);
        // Covers the -1 overflow marker from the length calculation and the zero produced by
        // non-positive dimensions.
        if (expected <= 0 || expected > MAX_INFLATED_BYTES) {
            return "png-inflated-limit";
        }

        input.seek(8);
        Inflater inflater = new Inflater();
        byte[] compressed = new byte[8192];
        byte[] output = new byte[8192];
        boolean readingIdat = false;
        boolean finishedIdat = false;
        long produced = 0L;
        try {
            while (input.getFilePointer() < length) {
                long chunkSize = readUnsignedInt(input);
                byte[] type = new byte[4];
                input.readFully(type);
                String chunkType = ascii(type);
                if ("IDAT".equals(chunkType)) {
                    // IDAT chunks must be contiguous. Once another chunk follows an IDAT, any
                    // further IDAT is rejected.
                    if (finishedIdat) return "png-data-order";
                    readingIdat = true;
                    long remaining = chunkSize;
                    while (remaining > 0) {
                        int request = (int) Math.min(compressed.length, remaining);
                        input.readFully(compressed, 0, request);
                        remaining -= request;
                        // The zlib stream already ended but another IDAT payload still has bytes,
                        // so extra data follows the stream.
                        if (inflater.finished()) return "png-data-trailing";
                        inflater.setInput(compressed, 0, request);
                        // Inflates until the Inflater wants more input or the stream ends, so each
                        // compressed block is fully consumed before the next read.
                        while (!inflater.needsInput() && !inflater.finished()) {
                            int count = inflater.inflate(output);
                            produced += count;
                            // Checked after every inflate call, so output never runs more than one
                            // buffer past the expected length.
                            if (produced > expected || produced > MAX_INFLATED_BYTES) {
                                return "png-inflated-limit";
                            }
                            if (count == 0 && inflater.needsDictionary()) return "png-data-dictionary";
                            // No output, no need for input and no stream end means no progress.
                            // Stopping here avoids an endless loop.
                            if (count == 0 && !inflater.finished() && !inflater.needsInput()) {
                                return "png-data-invalid";
                            }
                        }
                        // Leftover input after the stream end means trailing bytes inside this
                        // chunk.
                        if (inflater.finished() && inflater.getRemaining() != 0) {
                            return "png-data-trailing";
                        }
                    }
                } else {
                    // A non-IDAT chunk after image data closes the IDAT run.
                    if (readingIdat) finishedIdat = true;
                    skipExact(input, chunkSize, length);
                }
                // Skip the chunk CRC, already verified in validatePng.
                skipExact(input, Integer.BYTES, length);
                if ("IEND".equals(chunkType)) break;
            }
            // After the last input, the Inflater may still hold output, so this drains it. A zero
            // count stops the loop.
            while (!inflater.finished() && !inflater.needsInput()) {
                int count = inflater.inflate(output);
                produced += count;
                if (produced > expected || produced > MAX_INFLATED_BYTES) {
                    return "png-inflated-limit";
                }
                if (count == 0) break;
            }
            // The data must have held a complete zlib stream that produced exactly the predicted
            // number of bytes.
            if (!readingIdat || !inflater.finished()) return "png-data-truncated";
            if (inflater.getRemaining() != 0 || produced != expected) return "png-data-length";
            return "";
        } catch (Exception error) {
            return "png-data-invalid";
        } finally {
            // Done in finally so the Inflater's native resources are released on every return
            // path, including the early ones.
            inflater.end();
        }
    }

    /**
     * Predicts the filtered, uncompressed byte count from the header. Colour type 2 gives 3
     * channels, 4 gives 2 and 6 gives 4; types 0 and 3 use 1. For example, 100x50 8-bit RGB
     * without interlace gives 300 bytes per row plus a filter byte: 301 x 50 = 15,050.
     */
    private static long expectedPngInflatedLength(
            int width, int height, int bitDepth, int colorType, int interlace) {
        int channels = 1;
        if (colorType == 2) {
            channels = 3;
        } else if (colorType == 4) {
            channels = 2;
        } else if (colorType == 6) {
            channels = 4;
        }
        if (interlace == 0) {
            return pngPassLength(width, height, bitDepth, channels);
        }
        // Adam7 pass origins and steps.
        int[] xStart = {0, 4, 0, 2, 0, 1, 0};
        int[] yStart = {0, 0, 4, 0, 2, 0, 1};
        int[] xStep = {8, 8, 4, 4, 2, 2, 1};
        int[] yStep = {8, 8, 8, 4, 4, 2, 2};
        long total = 0L;
        // Interlaced data is the sum of seven reduced images. For a 10x10 image, pass 0 is 2x2 and
        // pass 1 is 1x2.
        for (int pass = 0; pass < 7; pass++) {
            long length = pngPassLength(
                    passSize(width, xStart[pass], xStep[pass]),
                    passSize(height, yStart[pass], yStep[pass]),
                    bitDepth,
                    channels);
            // A -1 from a pass, or a sum that would overflow, yields -1 and is rejected by the
            // caller.
            if (length < 0 || total > Long.MAX_VALUE - length) return -1L;
            total += length;
        }
        return total;
    }

    /**
     * A pass with no columns or no rows contributes no bytes at all, including no filter bytes.
     * For a 3-pixel-wide 1-bit greyscale image, 3 bits round up to 1 byte, so each row takes 2
     * bytes.
     */
    private static long pngPassLength(int width, int height, int bitDepth, int channels) {
        if (width <= 0 || height <= 0) return 0L;
        long rowBits = (long) width * bitDepth * channels;
        long rowBytes = (rowBits + 7L) / 8L;
        // Each row carries one extra filter-type byte.
        if (rowBytes >= Long.MAX_VALUE || rowBytes + 1L > Long.MAX_VALUE / height) return -1L;
        return (rowBytes + 1L) * height;
    }

    /**
     * Ceiling of (dimension - start) / step. With dimension 10, start 4 and step 8, the result is
     * (10 - 4 + 7) / 8 = 1.
     */
    private static int passSize(int dimension, int start, int step) {
        if (dimension <= start) return 0;
        return (dimension - start + step - 1) / step;
    }

    /**
     * Walks JPEG marker segments after SOI. A start-of-frame segment supplies the height and then
     * the width, with later frames overwriting earlier values. After a start-of-scan segment, the
     * entropy-coded data is searched for the next real marker.
     */
    private static Result validateJpeg(RandomAccessFile input, long length) throws Exception {
        if (readUnsignedByte(input) != 0xFF || readUnsignedByte(input) != 0xD8) {
            return fail("jpeg-header-invalid");
        }
        boolean sawScan = false;
        int width = 0;
        int height = 0;
        while (input.getFilePointer() < length) {
            // Every segment must begin with 0xFF. The inner loop then consumes any extra 0xFF fill
            // bytes before the marker code.
            if (readUnsignedByte(input) != 0xFF) return fail("jpeg-marker-invalid");
            int marker;
            do {
                marker = readUnsignedByte(input);
            } while (marker == 0xFF);
            // End of image is accepted only after a scan with positive dimensions, followed by
            // nothing but whitespace or zero padding.
            if (marker == 0xD9) {
                if (!sawScan || width <= 0 || height <= 0
                        || !onlyTrailingWhitespace(input, length)) {
                    return fail("jpeg-end-invalid");
                }
                return ok("jpeg", width, height);
            }
            // Stuffed zero, a second SOI, and restart markers outside a scan are all rejected.
            if (marker == 0x00 || marker == 0xD8
                    || (marker >= 0xD0 && marker <= 0xD7)) {
                return fail("jpeg-marker-invalid");
            }
            // TEM marker has no length field.
            if (marker == 0x01) continue;
            int segmentSize = readUnsignedShort(input);
            // The stored length counts its own two bytes, so the payload is segmentSize - 2 and
            // must fit in the rest of the file.
            if (segmentSize < 2
                    || (long) segmentSize - 2L > length - input.getFilePointer()) {
                return fail("jpeg-truncated");
            }
            // The segment end is computed before reading frame fields, so the seek below skips
            // whatever part of the payload was not parsed.
            long next = input.getFilePointer() + segmentSize - 2L;
            if (isStartOfFrame(marker)) {
                if (segmentSize < 7) return fail("jpeg-frame-invalid");
                // Sample precision byte, not used.
                readUnsignedByte(input);
                height = readUnsignedShort(input);
                width = readUnsignedShort(input);
            }
            input.seek(next);
            if (marker == 0xDA) {
                int afterScan = scanJpegEntropy(input, length);
                if (afterScan == 0xD9) {
                    if (width <= 0 || height <= 0 || !onlyTrailingWhitespace(input, length)) {
                        return fail("jpeg-end-invalid");
                    }
                    return ok("jpeg", width, height);
                }
                if (afterScan < 0) return fail("jpeg-end-missing");
                // Steps back over the 0xFF and the marker code so the outer loop reads the marker
                // found after the scan as a normal segment start.
                input.seek(input.getFilePointer() - 2);
                sawScan = true;
            }
        }
        return fail("jpeg-end-missing");
    }

    /**
     * Skips entropy-coded bytes, treating stuffed 0xFF00 and restart markers as part of the data.
     * It returns the first other marker code with the pointer just after it, or -1 if the file
     * ends first.
     */
    private static int scanJpegEntropy(RandomAccessFile input, long length) throws Exception {
        while (input.getFilePointer() < length) {
            if (readUnsignedByte(input) != 0xFF) continue;
            int marker;
            do {
                if (input.getFilePointer() >= length) return -1;
                marker = readUnsignedByte(input);
            } while (marker == 0xFF);
            if (marker == 0x00 || (marker >= 0xD0 && marker <= 0xD7)) continue;
            return marker;
        }
        return -1;
    }

    /**
     * Reads the logical screen size (little-endian), which is the size reported. Frame descriptor
     * sizes are skipped without checking. A set top bit in the packed byte means a global colour
     * table of 2^(n+1) three-byte entries; low bits of 7 give 256 entries, or 768 bytes.
     */
    private static Result validateGif(RandomAccessFile input, long length) throws Exception {
        input.readFully(new byte[6]);
        int width = readUnsignedShortLe(input);
        int height = readUnsignedShortLe(input);
        int packed = readUnsignedByte(input);
        // Background colour index and pixel aspect byte, both unused.
        readUnsignedByte(input);
        readUnsignedByte(input);
        if ((packed & 0x80) != 0) {
            int entries = 1 << ((packed & 7) + 1);
            skipExact(input, (long) entries * 3L, length);
        }

        int frameCount = 0;
        while (input.getFilePointer() < length) {
            int blockType = readUnsignedByte(input);
            // The trailer must be the last byte of the file and must follow at least one image.
            if (blockType == 0x3B) {
                if (frameCount <= 0 || input.getFilePointer() != length) {
                    return fail("gif-end-invalid");
                }
                return ok("gif", width, height);
            }
            if (blockType == 0x21) {
                // Extension label, then its data sub-blocks.
                readUnsignedByte(input);
                skipGifSubBlocks(input, length);
                continue;
            }
            if (blockType != 0x2C) return fail("gif-block-invalid");

            // Skips the frame's left, top, width and height fields, two bytes each.
            skipExact(input, 8L, length);
            int framePacked = readUnsignedByte(input);
            if ((framePacked & 0x80) != 0) {
                int entries = 1 << ((framePacked & 7) + 1);
                skipExact(input, (long) entries * 3L, length);
            }
            // LZW minimum code size, which precedes the image data sub-blocks.
            readUnsignedByte(input);
            skipGifSubBlocks(input, length);
            frameCount++;
            // Counted after the frame is fully skipped, so the 201st frame fails.
            if (frameCount > MAX_GIF_FRAMES) return fail("gif-frame-limit");
        }
        return fail("gif-end-missing");
    }

    /**
     * Skips "RIFF", reads the little-endian RIFF size, then skips the form type already matched by
     * isWebp. The RIFF size plus its 8-byte header must equal the file length exactly.
     */
    private static Result validateWebp(RandomAccessFile input, long length) throws Exception {
        input.readFully(new byte[4]);
        long riffSize = readUnsignedIntLe(input);
        input.readFully(new byte[4]);
        if (riffSize + 8 != length) return fail("webp-length-mismatch");

        int width = 0;
        int height = 0;
        boolean sawImage = false;
        while (input.getFilePointer() < length) {
            if (length - input.getFilePointer() < 8) return fail("webp-truncated");
            byte[] chunkId = new byte[4];
            input.readFully(chunkId);
            String type = ascii(chunkId);
            long chunkSize = readUnsignedIntLe(input);
            // RIFF chunks are padded to an even length, so a 13-byte chunk occupies 14 bytes.
            long paddedSize = chunkSize + (chunkSize & 1L);
            if (chunkSize > MAX_IMAGE_BYTES
                    || paddedSize > length - input.getFilePointer()) {
                return fail("webp-truncated");
            }
            long payload = input.getFilePointer();
            // VP8X gives 24-bit width-minus-one and height-minus-one after 4 bytes of flags. It
            // does not set sawImage, so a VP8 or VP8L chunk must also appear, and that chunk's
            // dimensions replace these.
            if ("VP8X".equals(type) && chunkSize >= 10) {
                skipExact(input, 4L, length);
                width = readUnsigned24Le(input) + 1;
                height = readUnsigned24Le(input) + 1;
            } else if ("VP8 ".equals(type) && chunkSize >= 10) {
                // Skips the 3-byte frame tag and checks the 3-byte start code before the 14-bit
                // width and height. Masking drops the top two scale bits.
                skipExact(input, 3L, length);
                if (readUnsignedByte(input) != 0x9D
                        || readUnsignedByte(input) != 0x01
                        || readUnsignedByte(input) != 0x2A) {
                    return fail("webp-frame-invalid");
                }
                width = readUnsignedShortLe(input) & 0x3FFF;
                height = readUnsignedShortLe(input) & 0x3FFF;
                sawImage = true;
            } else if ("VP8L".equals(type) && chunkSize >= 5) {
                // VP8L packs width-minus-one in the low 14 bits and height-minus-one in the next
                // 14.
                if (readUnsignedByte(input) != 0x2F) return fail("webp-frame-invalid");
                long bits = readUnsignedIntLe(input);
                width = (int) ((bits & 0x3FFF) + 1);
                height = (int) (((bits >> 14) & 0x3FFF) + 1);
                sawImage = true;
            }
            // Jumps to the padded chunk end however much of the payload was read.
            input.seek(payload + paddedSize);
        }
        if (!sawImage || width <= 0 || height <= 0) {
            return fail("webp-image-missing");
        }
        return ok("webp", width, height);
    }

    /**
     * Applies the same limits to every format. For example, 4000x3000 = 12,000,000 pixels is above
     * the 4,194,304 floor, so it needs a file of at least 5,860 bytes, since 5,859 x 2,048 =
     * 11,999,232.
     */
    private static Result validateResourceLimits(
            String format, int width, int height, long length) {
        if (width <= 0 || height <= 0
                || width > MAX_DIMENSION || height > MAX_DIMENSION) {
            return fail("dimension-limit");
        }
        long pixels = (long) width * (long) height;
        if (pixels <= 0 || pixels > MAX_PIXELS) {
            return fail("pixel-limit");
        }
        // Saturates instead of overflowing when length x 2048 would exceed the long range.
        long compressedRelativeLimit = length > Long.MAX_VALUE / MAX_PIXELS_PER_COMPRESSED_BYTE
                ? Long.MAX_VALUE
                : length * MAX_PIXELS_PER_COMPRESSED_BYTE;
        long allowedPixels = Math.max(BASE_PIXEL_ALLOWANCE, compressedRelativeLimit);
        if (pixels > allowedPixels) {
            return fail("compression-ratio-limit");
        }
        return ok(format.toLowerCase(Locale.US), width, height);
    }

    private static boolean isPng(byte[] head) {
        int[] signature = {137, 80, 78, 71, 13, 10, 26, 10};
        for (int index = 0; index < signature.length; index++) {
            if (unsigned(head[index]) != signature[index]) return false;
        }
        return true;
    }

    private static boolean isGif(byte[] head) {
        // Accepts the 87a and 89a variants only.
        return head[0] == 'G' && head[1] == 'I' && head[2] == 'F'
                && head[3] == '8'
                && (head[4] == '7' || head[4] == '9')
                && head[5] == 'a';
    }

    private static boolean isWebp(byte[] head) {
        return head[0] == 'R' && head[1] == 'I' && head[2] == 'F'
                && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B'
                && head[11] == 'P';
    }

    private static boolean isStartOfFrame(int marker) {
        // Excludes 0xC4, 0xC8 and 0xCC, which the JPEG standard assigns to non-frame segments.
        return (marker >= 0xC0 && marker <= 0xC3)
                || (marker >= 0xC5 && marker <= 0xC7)
                || (marker >= 0xC9 && marker <= 0xCB)
                || (marker >= 0xCD && marker <= 0xCF);
    }

    private static int unsigned(byte value) {
        return value & 0xFF;
    }

    /**
     * Allows only the bit-depth and colour-type pairs defined by PNG, with compression and filter
     * method 0 and interlace method 0 or 1.
     */
    private static boolean validPngHeader(
            int bitDepth, int colorType, int compression, int filter, int interlace) {
        if (compression != 0 || filter != 0 || (interlace != 0 && interlace != 1)) return false;
        if (colorType == 0) {
            return bitDepth == 1 || bitDepth == 2 || bitDepth == 4 || bitDepth == 8
                    || bitDepth == 16;
        }
        if (colorType == 2 || colorType == 4 || colorType == 6) {
            return bitDepth == 8 || bitDepth == 16;
        }
        if (colorType == 3) {
            return bitDepth == 1 || bitDepth == 2 || bitDepth == 4 || bitDepth == 8;
        }
        return false;
    }

    /**
     * Big-endian 32-bit read. A value with the top bit set comes out negative and is later
     * rejected as non-positive.
     */
    private static int readInt(byte[] value, int offset) {
        return (unsigned(value[offset]) << 24)
                | (unsigned(value[offset + 1]) << 16)
                | (unsigned(value[offset + 2]) << 8)
                | unsigned(value[offset + 3]);
    }

    private static boolean onlyTrailingWhitespace(RandomAccessFile input, long length) throws Exception {
        while (input.getFilePointer() < length) {
            int value = readUnsignedByte(input);
            // Allowed trailing bytes are NUL, tab, line feed, carriage return and space.
            if (value != 0 && value != 9 && value != 10 && value != 13 && value != 32) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each sub-block is a size byte followed by that many bytes. A zero size byte ends the
     * sequence.
     */
    private static void skipGifSubBlocks(RandomAccessFile input, long length) throws Exception {
        while (true) {
            int blockSize = readUnsignedByte(input);
            if (blockSize == 0) return;
            skipExact(input, blockSize, length);
        }
    }

    private static void skipExact(RandomAccessFile input, long bytes, long length) throws Exception {
        // RandomAccessFile.seek accepts offsets past the end, so the bound is checked here and a
        // skip that runs over throws instead.
        if (bytes < 0 || bytes > length - input.getFilePointer()) {
            throw new IllegalStateException("truncated");
        }
        input.seek(input.getFilePointer() + bytes);
    }

    private static long readUnsignedInt(RandomAccessFile input) throws Exception {
        return ((long) readUnsignedByte(input) << 24)
                | ((long) readUnsignedByte(input) << 16)
                | ((long) readUnsignedByte(input) << 8)
                | readUnsignedByte(input);
    }

    private static long readUnsignedIntLe(RandomAccessFile input) throws Exception {
        return readUnsignedByte(input)
                | ((long) readUnsignedByte(input) << 8)
                | ((long) readUnsignedByte(input) << 16)
                | ((long) readUnsignedByte(input) << 24);
    }

    private static int readUnsigned24Le(RandomAccessFile input) throws Exception {
        return readUnsignedByte(input)
                | (readUnsignedByte(input) << 8)
                | (readUnsignedByte(input) << 16);
    }

    private static int readUnsignedShort(RandomAccessFile input) throws Exception {
        return (readUnsignedByte(input) << 8) | readUnsignedByte(input);
    }

    private static int readUnsignedShortLe(RandomAccessFile input) throws Exception {
        return readUnsignedByte(input) | (readUnsignedByte(input) << 8);
    }

    private static int readUnsignedByte(RandomAccessFile input) throws Exception {
        int value = input.read();
        // read returns -1 at end of file. Throwing turns that into a "structure-invalid" result in
        // validate.
        if (value < 0) throw new IllegalStateException("truncated");
        return value;
    }

    private static String ascii(byte[] value) {
        StringBuilder text = new StringBuilder(value.length);
        // Maps each byte to the char of the same value from 0 to 255, so type codes compare
        // without charset decoding.
        for (byte item : value) text.append((char) unsigned(item));
        return text.toString();
    }

    /**
     * For streamed writes: true while the total after appending stays within MAX_IMAGE_BYTES.
     * Writing the test as a subtraction avoids overflow. At 10 bytes below the limit, 10 bytes are
     * allowed and 11 are not.
     */
    public static boolean canAppend(long currentLength, int bytesRead) {
        return currentLength >= 0
                && bytesRead >= 0
                && currentLength <= MAX_IMAGE_BYTES
                && bytesRead <= MAX_IMAGE_BYTES - currentLength;
    }

    /**
     * Returns an empty string when the completed body is acceptable. A negative expectedLength is
     * treated as unknown, so only the received size is checked. An empty body is reported before
     * any size limit.
     */
    public static String completedLengthFailure(long expectedLength, long receivedLength) {
        if (receivedLength <= 0) return "empty-body";
        if (receivedLength > MAX_IMAGE_BYTES) return "length-too-large";
        if (expectedLength > MAX_IMAGE_BYTES) return "length-too-large";
        if (expectedLength >= 0 && expectedLength != receivedLength) return "length-mismatch";
        return "";
    }

    private static Result ok(String format, int width, int height) {
        return new Result(true, "ok", format, width, height);
    }

    private static Result fail(String reason) {
        return new Result(false, reason, "", 0, 0);
    }
}
