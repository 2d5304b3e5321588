/*
 * Keeps, for each binding key and image type (logo or background), a checked copy of a remote
 * image in app storage and shows it in ImageViews, with a default resource as the last resort.
 * load and refresh first look up stored files with a cheap check, then update a shared LoadState
 * under its monitor, start a download on a two-thread pool when the stored copy does not match the
 * requested URL and revision, and queue a full re-validation of the stored files. A download is
 * written to a .part file, checked for length, free space and decodability, renamed to a
 * content-hash name and recorded in SharedPreferences, with the prior file kept as fallback.
 * Failures schedule retries at growing delays, and observers are updated on the UI thread only
 * while the request is still current for the active binding. Where locks nest, STATES_LOCK is
 * taken before a state monitor, and fileLock before the state monitor.
 */
package com.fendazo.boardroom.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Holds only static state and has no instances; every LoadState stays in STATES for the life of
 * the process, since nothing removes entries.
 */
public final class ReliableResourceImageStore {

    public static final String TYPE_LOGO = "logo";
    public static final String TYPE_BACKGROUND = "background";

    /**
     * SharedPreferences file from which currentBindingKey reads the address and roomId settings.
     */
    private static final String SETTINGS = "Setting";
    /**
     * SharedPreferences file holding the file, previousFile, urlHash, revisionHash, contentHash,
     * length and savedAt keys, each under the prefix binding.type.
     */
    private static final String METADATA = "ResourceImageLkgV1";
    /**
     * Subdirectory of the app files directory; images live under root/binding/type.
     */
    private static final String ROOT_DIRECTORY = "resource-image-lkg-v1";
    /**
     * Delays before scheduled retries, indexed by retryCount and capped at the last entry: the
     * first, second, and third and later failures wait 30, 120 and 300 seconds.
     */
    private static final long RETRY_SECONDS[] = {30L, 120L, 300L};
    /**
     * Free space, 1 MiB, that must remain after writing; checked once against Content-Length and
     * again before every chunk.
     */
    private static final long MIN_FREE_AFTER_WRITE = 1024L * 1024L;
    /**
     * Largest size, 32 MiB, accepted from Content-Length and by findQuickLkg for a stored file.
     */
    private static final long MAX_IMAGE_BYTES = 32L * 1024L * 1024L;
    private static final int CONNECT_TIMEOUT_MS = 20000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * Guards STATES only; code that walks STATES takes this lock first and each LoadState monitor
     * inside it, never the other way round.
     */
    private static final Object STATES_LOCK = new Object();
    /**
     * One LoadState per binding key and image type, keyed binding + "." + type; stateFor creates
     * entries and nothing removes them.
     */
    private static final Map<String, LoadState> STATES = new HashMap<>();
    /**
     * Two worker threads shared by downloads and stored-file verifications, so at most two of
     * these tasks run at once.
     */
    private static final ExecutorService DOWNLOAD_EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * Single thread that only fires delayed retries; the retried download itself is handed to
     * DOWNLOAD_EXECUTOR.
     */
    private static final ScheduledExecutorService RETRY_EXECUTOR = Executors.newSingleThreadScheduledExecutor();
    /**
     * Posts view updates to the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ReliableResourceImageStore() {
    }

    /**
     * Shows the stored image for the active binding and type at once, or defaultResource, then
     * registers the view as an observer and may start a download and a verification in the
     * background. Returns silently for a null context or view, or a type other than logo or
     * background. The view is changed directly, so this call belongs on the UI thread. imageUrl
     * and imageRevision are trimmed, and null becomes empty.
     */
    public static void load(
        Context context,
        String imageType,
        String imageUrl,
        String imageRevision,
        final ImageView imageView,
        final int defaultResource
    ) {
        if (context == null || imageView == null || !isKnownType(imageType)) {
            return;
        }
        // Only the application context is captured by the background tasks that follow.
        final Context appContext = context.getApplicationContext();
        final String bindingKey = currentBindingKey(appContext);
        // Cheap check only (name, existence, size); full decoding happens later in
        // submitLkgVerification.
        final LkgRecord initial = findQuickLkg(appContext, bindingKey, imageType);

        if (initial != null) {
            // The fallback is the recorded previous file, shown if the current one fails to load.
            displayStored(imageView, initial.file, initial.fallbackFile, defaultResource);
        } else {
            imageView.setImageResource(defaultResource);
        }

        final String requestUrl = safe(imageUrl);
        final String requestRevision = safe(imageRevision);
        final LoadState state = stateFor(bindingKey, imageType, defaultResource);
        final ResourceImageRequestState.Request request;
        final boolean shouldStartNetwork;
        // Observer registration, request bookkeeping and the in-flight claim happen together under
        // the state monitor, so the download, retry and verification threads never see half of
        // them.
        synchronized (state) {
            state.addObserver(imageView);
            // When gate.begin reports a changed request, the pending retry and queued download of
            // the older request are cancelled and failure bookkeeping restarts from zero, so a
            // failure on the new URL waits 30 seconds first.
            request = state.gate.begin(bindingKey, requestUrl, requestRevision, initial != null);
            state.currentRequest = request;
            if (request.changed) {
                cancelRetryLocked(state);
                cancelLatestDownloadLocked(state);
                state.inFlightGenerations.clear();
                state.failed = false;
                state.retryCount = 0;
            }
            // The stored copy counts as up to date only when it is the recorded current file and
            // its saved URL and revision hashes equal the hashes of this request; for example, a
            // revision moving from r1 to r2 makes this false and allows a download.
            boolean lkgCurrent = initial != null
                && initial.current
                && ResourceImagePolicy.sha256(requestUrl).equals(initial.urlHash)
                && ResourceImagePolicy.sha256(requestRevision).equals(initial.revisionHash);
            // A download starts only for a non-empty binding, an http or https URL with a host, no
            // download already claimed for this generation, no unresolved failure (those wait for
            // a retry) and a missing or outdated stored copy.
            shouldStartNetwork = !bindingKey.isEmpty()
                && isValidRemoteUrl(requestUrl)
                && !state.inFlightGenerations.contains(request.generation)
                && !state.failed
                && !lkgCurrent;
            if (shouldStartNetwork) {
                // Claiming the generation inside the lock keeps a concurrent load or refresh for
                // the same request from submitting a second download.
                state.inFlightGenerations.add(request.generation);
            }
        }

        // The logged length is the size of the file shown, or 0 when the default is shown.
        ResourceImageDiagnostics.record(imageType, initial == null ? "display-default" : "display-lkg", bindingKey, requestUrl, requestRevision, initial == null ? 0 : initial.file.length(), "none");
        if (shouldStartNetwork) {
            submitDownload(appContext, state, request);
        }
        // Runs even when no download starts; it skips itself if a verification is already queued
        // or the same file was already verified.
        submitLkgVerification(appContext, state, request);
    }

    /**
     * Immediately restarts every failed request that belongs to the active binding and has a valid
     * URL, cancelling its scheduled retry. Candidates are found under STATES_LOCK and each state
     * monitor, marked in flight and not failed there, and submitted only after the locks are
     * released. retryCount is left as it is, so a later failure continues along RETRY_SECONDS.
     */
    public static void retryPending(Context context) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final String bindingKey = currentBindingKey(appContext);
        final ArrayList<RetryTarget> targets = new ArrayList<>();
        synchronized (STATES_LOCK) {
            for (LoadState state : STATES.values()) {
                synchronized (state) {
                    ResourceImageRequestState.Request request = state.currentRequest;
                    if (state.failed && request != null && !state.inFlightGenerations.contains(request.generation) && bindingKey.equals(request.bindingKey) && isValidRemoteUrl(request.url)) {
                        cancelRetryLocked(state);
                        state.inFlightGenerations.add(request.generation);
                        state.failed = false;
                        targets.add(new RetryTarget(state, request));
                    }
                }
            }
        }
        for (RetryTarget target : targets) {
            ResourceImageDiagnostics.record(target.state.imageType, "network-retry", bindingKey, target.request.url, target.request.revision, 0L, "none");
            submitDownload(appContext, target.state, target.request);
        }
    }

    /**
     * Same request handling as load, but without a view: nothing is shown and no observer is
     * added, so a finished download reaches only views that earlier load calls registered in this
     * state.
     */
    public static void refresh(
        Context context,
        String imageType,
        String imageUrl,
        String imageRevision,
        final int defaultResource
    ) {
        if (context == null || !isKnownType(imageType)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final String bindingKey = currentBindingKey(appContext);
        final String requestUrl = safe(imageUrl);
        final String requestRevision = safe(imageRevision);
        // The quick record only feeds gate.begin and the up-to-date test; it is not displayed
        // here.
        final LkgRecord existing = findQuickLkg(appContext, bindingKey, imageType);
        final LoadState state = stateFor(bindingKey, imageType, defaultResource);
        final ResourceImageRequestState.Request request;
        final boolean shouldStartNetwork;
        synchronized (state) {
            request = state.gate.begin(bindingKey, requestUrl, requestRevision, existing != null);
            state.currentRequest = request;
            if (request.changed) {
                cancelRetryLocked(state);
                cancelLatestDownloadLocked(state);
                state.inFlightGenerations.clear();
                state.failed = false;
                state.retryCount = 0;
            }
            boolean lkgCurrent = existing != null
                && existing.current
                && ResourceImagePolicy.sha256(requestUrl).equals(existing.urlHash)
                && ResourceImagePolicy.sha256(requestRevision).equals(existing.revisionHash);
            shouldStartNetwork = !bindingKey.isEmpty()
                && isValidRemoteUrl(requestUrl)
                && !state.inFlightGenerations.contains(request.generation)
                && !state.failed
                && !lkgCurrent;
            if (shouldStartNetwork) {
                state.inFlightGenerations.add(request.generation);
            }
        }
        ResourceImageDiagnostics.record(imageType, "refresh-request", bindingKey, requestUrl, requestRevision, existing == null ? 0 : existing.file.length(), "none");
        if (shouldStartNetwork) {
            submitDownload(appContext, state, request);
        }
        submitLkgVerification(appContext, state, request);
    }

    /**
     * Detaches views from every state whose current request belongs to a binding other than the
     * active one, stops that state's queued work, and shows each such view the active binding's
     * stored image or its default. States with no request yet, or already on the active binding,
     * are left untouched.
     */
    public static void onBindingChanged(Context context) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final String activeBinding = currentBindingKey(appContext);
        final ArrayList<ObserverReset> resets = new ArrayList<>();
        synchronized (STATES_LOCK) {
            for (LoadState state : STATES.values()) {
                synchronized (state) {
                    ResourceImageRequestState.Request request = state.currentRequest;
                    if (request == null || activeBinding.equals(request.bindingKey)) {
                        continue;
                    }
                    // Cancelling stops the old binding's queued work; a download that is already
                    // running still finishes, but commitValidatedPart refuses it because its
                    // binding key no longer matches the active one.
                    cancelRetryLocked(state);
                    cancelLatestDownloadLocked(state);
                    state.inFlightGenerations.clear();
                    state.failed = false;
                    // Each view is captured with the type and default of its old state, so it can
                    // be rebound after this lock is released.
                    for (WeakReference<ImageView> observer : state.observers) {
                        ImageView view = observer.get();
                        if (view != null) {
                            resets.add(new ObserverReset(view, state.imageType, state.defaultResource));
                        }
                    }
                    state.observers.clear();
                }
            }
        }
        // Move the detached views over to the state of the newly active binding.
        for (ObserverReset reset : resets) {
            LoadState state = stateFor(activeBinding, reset.imageType, reset.defaultResource);
            LkgRecord lkg = findQuickLkg(appContext, activeBinding, reset.imageType);
            synchronized (state) {
                state.addObserver(reset.view);
                // Records an empty URL and revision as this state's current request; nothing here
                // starts a download or a verification.
                state.currentRequest = state.gate.begin(activeBinding, "", "", lkg != null);
            }
        }
        Runnable apply = new Runnable() {
            @Override
            public void run() {
                for (ObserverReset reset : resets) {
                    // The stored file is looked up again when this runs on the UI thread, so a
                    // commit that finished after the rebinding is picked up.
                    LkgRecord lkg = findQuickLkg(appContext, activeBinding, reset.imageType);
                    if (lkg == null) {
                        reset.view.setImageResource(reset.defaultResource);
                    } else {
                        displayStored(reset.view, lkg.file, lkg.fallbackFile, reset.defaultResource);
                    }
                }
            }
        };
        // Runs inline when already on the UI thread and is posted otherwise, because the views may
        // only be changed there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            apply.run();
        } else {
            MAIN.post(apply);
        }
        ResourceImageDiagnostics.record("all", "binding-changed", activeBinding, "", "", 0L, "none");
    }

    /**
     * Queues the download for request on DOWNLOAD_EXECUTOR. On the worker, the body is fetched and
     * validated, then committed under fileLock, and only if gate.onSuccess accepts the request are
     * the failure counters reset and observers told. Each path removes the generation from
     * inFlightGenerations, either here or in handleFailure. The caller must already have added
     * request.generation to that set.
     */
    private static void submitDownload(final Context context, final LoadState state, final ResourceImageRequestState.Request request) {
        Future<?> future = DOWNLOAD_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                DownloadResult result = downloadToValidatedPart(context, state.imageType, request);
                if (!result.success) {
                    // The part file is removed before the failure is reported; cleanupStaleParts
                    // also deletes leftover parts older than a day.
                    if (result.partFile != null && result.partFile.exists()) {
                        result.partFile.delete();
                    }
                    handleFailure(context, state, request, result.failureType, result.length);
                    return;
                }

                File committed = commitValidatedPart(context, state, request, result);
                if (committed == null) {
                    if (result.partFile != null && result.partFile.exists()) {
                        result.partFile.delete();
                    }
                    handleFailure(context, state, request, "commit-rejected", result.length);
                    return;
                }
                synchronized (state) {
                    if (!state.gate.onSuccess(request)) {
                        state.inFlightGenerations.remove(request.generation);
                        return;
                    }
                    state.inFlightGenerations.remove(request.generation);
                    state.failed = false;
                    state.retryCount = 0;
                    cancelRetryLocked(state);
                    state.downloadFuture = null;
                    // Records the committed file's path, size and modified time, so the next
                    // submitLkgVerification for the same file skips the full decode.
                    state.markVerified(committed);
                }
                ResourceImageDiagnostics.record(state.imageType, "download-success", request.bindingKey, request.url, request.revision, result.length, "none");
                notifyObservers(context, state, request, committed);
            }
        });
        // The future is stored only while the request is still current; otherwise it is cancelled
        // without interrupting, which stops the task only if it has not started yet.
        synchronized (state) {
            if (state.gate.isCurrent(request)) {
                state.downloadFuture = future;
            } else {
                future.cancel(false);
            }
        }
    }

    /**
     * Streams the URL into request-<generation>.part in the type directory while hashing it with
     * SHA-256, and reports success only after the length and image checks pass. Most failures
     * return the part file so the caller can delete it; it is null only when the directory cannot
     * be created. The streams and the connection are closed in finally on every path.
     */
    private static DownloadResult downloadToValidatedPart(Context context, String imageType, ResourceImageRequestState.Request request) {
        File typeDir = typeDirectory(context, request.bindingKey, imageType);
        if (!typeDir.exists() && !typeDir.mkdirs()) {
            return DownloadResult.failure("directory-create", 0L, null);
        }
        // Deletes .part files whose last change is more than one day old, for example a part last
        // modified 25 hours ago.
        cleanupStaleParts(typeDir);
        File part = new File(typeDir, "request-" + request.generation + ".part");
        // A leftover part file for the same generation is removed before writing; if it cannot be
        // removed, the attempt fails as part-cleanup.
        if (part.exists() && !part.delete()) {
            return DownloadResult.failure("part-cleanup", 0L, part);
        }

        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream output = null;
        long written = 0L;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            // Asks for an uncompressed body, so the bytes counted below are the same bytes that
            // Content-Length declares.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            int status = connection.getResponseCode();
            // Any status outside 200 to 299 fails as http-<status>, for example http-404;
            // redirects have already been followed at this point.
            if (status < 200 || status >= 300) {
                return DownloadResult.failure("http-" + status, 0L, part);
            }
            long declared = declaredContentLength(connection);
            // A declared length above 32 MiB is rejected before any byte is read; a missing length
            // (-1) passes here and is limited per chunk instead.
            if (declared > MAX_IMAGE_BYTES) {
                return DownloadResult.failure("length-too-large", declared, part);
            }
            long beforeUsable = typeDir.getUsableSpace();
            // Checks the declared size first: with a Content-Length of 10 MiB, the directory needs
            // at least 11 MiB usable. The check is skipped when the length is unknown or
            // getUsableSpace reports 0.
            if (declared > 0L && beforeUsable > 0L && beforeUsable < declared + MIN_FREE_AFTER_WRITE) {
                return DownloadResult.failure("low-storage", 0L, part);
            }

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            input = new BufferedInputStream(connection.getInputStream());
            output = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                // When ResourceImageIntegrity.canAppend rejects this chunk, the reported length is
                // the total the file would have reached.
                if (!ResourceImageIntegrity.canAppend(written, read)) {
                    return DownloadResult.failure("length-too-large", written + read, part);
                }
                long usable = typeDir.getUsableSpace();
                // Free space is checked again before each chunk of up to 8192 bytes, so a long
                // body without Content-Length still stops while 1 MiB remains.
                if (usable > 0L && usable < read + MIN_FREE_AFTER_WRITE) {
                    return DownloadResult.failure("low-storage", written, part);
                }
                output.write(buffer, 0, read);
                digest.update(buffer, 0, read);
                written += read;
            }
            output.flush();
            // The bytes are forced to disk before validation and rename, so the file that
            // commitValidatedPart renames is complete.
            output.getFD().sync();
            // An empty string means the byte count agrees with the declared length; any other
            // value is the failure type.
            String lengthFailure = ResourceImageIntegrity.completedLengthFailure(declared, written);
            if (lengthFailure.length() > 0) {
                return DownloadResult.failure(lengthFailure, written, part);
            }
            ImageValidation validation = validateImage(part);
            if (!validation.valid) {
                return DownloadResult.failure(validation.reason, written, part);
            }
            // The hex SHA-256 of the body becomes the committed file name later.
            return DownloadResult.success(part, written, toHex(digest.digest()));
        } catch (OutOfMemoryError error) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be
            // reported as a result instead of thrown.
            return DownloadResult.failure("decode-oom", written, part);
        } catch (Exception error) {
            long usable = typeDir.getUsableSpace();
            // An I/O error with less than 1 MiB left is reported as low-storage whatever its
            // class; otherwise classifyFailure names it.
            String type = usable > 0L && usable < MIN_FREE_AFTER_WRITE ? "low-storage" : classifyFailure(error);
            return DownloadResult.failure(type, written, part);
        } finally {
            closeQuietly(input);
            closeQuietly(output);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Moves the validated part file to image-<contentHash>.bin and records it as current in
     * metadata, keeping the prior current file, or failing that the prior previous one, as
     * previousFile. Returns null if the request stops being current or the binding changes,
     * checked before taking fileLock, after taking it, and right before the metadata write.
     * Because the name is the content hash, downloading identical bytes again reuses the existing
     * file.
     */
    private static File commitValidatedPart(Context context, LoadState state, ResourceImageRequestState.Request request, DownloadResult result) {
        synchronized (state) {
            if (!state.gate.isCurrent(request) || !request.bindingKey.equals(currentBindingKey(context))) {
                return null;
            }
        }
        synchronized (state.fileLock) {
            // The request may have been superseded while waiting for the file lock.
            synchronized (state) {
                if (!state.gate.isCurrent(request) || !request.bindingKey.equals(currentBindingKey(context))) {
                    return null;
                }
            }
            File finalFile = new File(result.partFile.getParentFile(), "image-" + result.contentHash + ".bin");
            // A same-named file holding identical content is kept if it still validates, and the
            // new part is dropped; one that fails validation is replaced by the part.
            if (finalFile.exists()) {
                if (validateImage(finalFile).valid) {
                    if (!result.partFile.delete()) {
                        return null;
                    }
                } else if (!finalFile.delete() || !result.partFile.renameTo(finalFile)) {
                    return null;
                }
            } else if (!result.partFile.renameTo(finalFile)) {
                return null;
            }
            // The renamed file is validated once more; if it fails, it is deleted and the commit
            // is refused.
            if (!validateImage(finalFile).valid) {
                if (finalFile.exists()) {
                    finalFile.delete();
                }
                return null;
            }

            SharedPreferences prefs = metadata(context);
            String prefix = metadataPrefix(request.bindingKey, state.imageType);
            String current = prefs.getString(prefix + ".file", "");
            String previous = prefs.getString(prefix + ".previousFile", "");
            // previousFile comes from the old current file, else the old previous one, else is
            // empty, skipping any candidate equal to the new name or failing validation. For
            // example, current image-a.bin and new image-b.bin give previousFile image-a.bin,
            // while downloading image-a.bin again falls back to the old previous file.
            if (!usableFilename(finalFile.getParentFile(), current, finalFile.getName())) {
                current = usableFilename(finalFile.getParentFile(), previous, finalFile.getName()) ? previous : "";
            }
            synchronized (state) {
                if (!state.gate.isCurrent(request) || !request.bindingKey.equals(currentBindingKey(context))) {
                    return null;
                }
            }
            // commit writes synchronously and returns false on failure; in that case the renamed
            // file stays on disk but is not recorded.
            boolean saved = prefs.edit()
                .putString(prefix + ".file", finalFile.getName())
                .putString(prefix + ".previousFile", current)
                .putString(prefix + ".urlHash", ResourceImagePolicy.sha256(request.url))
                .putString(prefix + ".revisionHash", ResourceImagePolicy.sha256(request.revision))
                .putString(prefix + ".contentHash", result.contentHash)
                .putLong(prefix + ".length", result.length)
                .putLong(prefix + ".savedAt", System.currentTimeMillis())
                .commit();
            if (!saved) {
                return null;
            }
            // Deletes every other image-*.bin in the directory, leaving only the new file and
            // previousFile; .part files are not touched.
            cleanupOldFiles(finalFile.getParentFile(), finalFile.getName(), current);
            return finalFile;
        }
    }

    /**
     * Records a failed attempt for request. A request that is no longer current only releases its
     * generation. For the current one, it marks the state failed, informs the gate, picks the
     * delay from RETRY_SECONDS by retryCount before incrementing it, and schedules retryIfCurrent
     * for http or https URLs. While failed, load, refresh and verification start no new download
     * for this state until a retry, retryPending, a changed request or a binding change clears the
     * flag.
     */
    private static void handleFailure(final Context context, final LoadState state, final ResourceImageRequestState.Request request, String failureType, long length) {
        final long delay;
        final boolean retryable;
        synchronized (state) {
            if (!state.gate.isCurrent(request)) {
                state.inFlightGenerations.remove(request.generation);
                return;
            }
            state.inFlightGenerations.remove(request.generation);
            state.failed = true;
            state.downloadFuture = null;
            state.gate.onFailure(request);
            // For example, retryCount 0 gives 30 seconds, 1 gives 120, and 2 or more give 300;
            // Math.min keeps the index inside the array.
            delay = RETRY_SECONDS[Math.min(state.retryCount, RETRY_SECONDS.length - 1)];
            state.retryCount++;
            retryable = isValidRemoteUrl(request.url);
            // Any earlier scheduled retry is dropped, so at most one stays pending.
            cancelRetryLocked(state);
        }
        ResourceImageDiagnostics.record(state.imageType, "download-failed", request.bindingKey, request.url, request.revision, length, failureType);
        if (retryable) {
            ScheduledFuture<?> future = RETRY_EXECUTOR.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (state) {
                        state.retryFuture = null;
                    }
                    retryIfCurrent(context, state, request);
                }
            }, delay, TimeUnit.SECONDS);
            // Scheduling happened outside the lock, so the state is checked again; if the request
            // was replaced or already retried in the meantime, the new future is cancelled instead
            // of stored.
            synchronized (state) {
                if (state.failed && state.gate.isCurrent(request)) {
                    state.retryFuture = future;
                } else {
                    future.cancel(false);
                }
            }
        }
    }

    /**
     * Runs on RETRY_EXECUTOR when a scheduled retry fires. It restarts the download only if the
     * state is still failed, the request is still current, no download for the generation is in
     * flight and the binding has not changed; if retryPending or a new request resolved the
     * failure first, it does nothing.
     */
    private static void retryIfCurrent(Context context, LoadState state, ResourceImageRequestState.Request request) {
        boolean start;
        synchronized (state) {
            start = state.failed
                && state.gate.isCurrent(request)
                && !state.inFlightGenerations.contains(request.generation)
                && request.bindingKey.equals(currentBindingKey(context));
            if (start) {
                state.inFlightGenerations.add(request.generation);
                state.failed = false;
            }
        }
        if (start) {
            ResourceImageDiagnostics.record(state.imageType, "scheduled-retry", request.bindingKey, request.url, request.revision, 0L, "none");
            submitDownload(context, state, request);
        }
    }

    /**
     * Fully validates the stored files on DOWNLOAD_EXECUTOR and shows the result to observers. It
     * returns early while another verification for this state is queued, or when the quick
     * record's file matches the path, size and modified time last marked verified. Afterwards, a
     * download starts only if no valid current file was found and the usual conditions for
     * starting one hold.
     */
    private static void submitLkgVerification(final Context context, final LoadState state, final ResourceImageRequestState.Request request) {
        synchronized (state) {
            if (state.verificationInFlight) {
                return;
            }
            LkgRecord existing = findQuickLkg(context, request.bindingKey, state.imageType);
            if (existing != null && state.isAlreadyVerified(existing.file)) {
                return;
            }
            state.verificationInFlight = true;
        }
        DOWNLOAD_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LkgRecord verified;
                synchronized (state.fileLock) {
                    // findUsableLkg may rewrite metadata and delete files, so it runs under
                    // fileLock to keep it apart from commitValidatedPart.
                    verified = findUsableLkg(context, request.bindingKey, state.imageType);
                }
                boolean startNetwork = false;
                synchronized (state) {
                    // Cleared before the currency check, so a verification that is no longer
                    // current still lets the next one run.
                    state.verificationInFlight = false;
                    if (!state.gate.isCurrent(request) || !request.bindingKey.equals(currentBindingKey(context))) {
                        return;
                    }
                    state.markVerified(verified == null ? null : verified.file);
                    // gate.begin is called again with whether a usable file now exists; the
                    // request it returns is not kept.
                    state.gate.begin(request.bindingKey, request.url, request.revision, verified != null);
                    boolean lkgCurrent = verified != null && verified.current;
                    if (!request.bindingKey.isEmpty() && !lkgCurrent && !state.failed && isValidRemoteUrl(request.url) && !state.inFlightGenerations.contains(request.generation)) {
                        state.inFlightGenerations.add(request.generation);
                        startNetwork = true;
                    }
                }
                // Observers get the verified file even while a download starts, so a repaired or
                // recovered file replaces the default in the meantime.
                if (verified != null) {
                    notifyObservers(context, state, request, verified.file);
                }
                if (startNetwork) {
                    submitDownload(context, state, request);
                }
            }
        });
    }

    /**
     * Posts to the UI thread, then, under the state monitor, drops views that were collected or
     * whose activity is finishing, and shows file in the rest. The update is skipped if the
     * request stopped being current or the binding changed between posting and running. No
     * fallback is passed, so a load failure keeps the view's drawable, or sets the default if it
     * has none.
     */
    private static void notifyObservers(final Context context, final LoadState state, final ResourceImageRequestState.Request request, final File file) {
        final Context appContext = context.getApplicationContext();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                synchronized (state) {
                    if (!state.gate.isCurrent(request) || !currentBindingKey(appContext).equals(request.bindingKey)) {
                        return;
                    }
                    Iterator<WeakReference<ImageView>> iterator = state.observers.iterator();
                    while (iterator.hasNext()) {
                        ImageView view = iterator.next().get();
                        if (view == null) {
                            iterator.remove();
                        } else if (isViewContextDestroyed(view)) {
                            iterator.remove();
                        } else {
                            displayStored(view, file, null, state.defaultResource);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the LoadState for the binding and type, creating it on first use. defaultResource is
     * fixed by whichever call creates the state; later calls with another default do not change
     * it.
     */
    private static LoadState stateFor(String bindingKey, String imageType, int defaultResource) {
        String key = bindingKey + "." + imageType;
        synchronized (STATES_LOCK) {
            LoadState state = STATES.get(key);
            if (state == null) {
                state = new LoadState(imageType, defaultResource);
                STATES.put(key, state);
            }
            return state;
        }
    }

    /**
     * Full-decode lookup that also repairs storage. A valid current file gives a record with
     * current=true and the saved hashes, plus the previous file as fallback if that also
     * validates. Otherwise ResourceImageIntegrity.chooseRecovery picks between the previous file
     * and the newest valid leftover image, and metadata is rewritten to point at it; with neither,
     * metadata is cleared and invalid image files are deleted. Recovered records have
     * current=false, so they never count as matching a request.
     */
    private static LkgRecord findUsableLkg(Context context, String bindingKey, String imageType) {
        if (bindingKey.isEmpty()) {
            return null;
        }
        SharedPreferences prefs = metadata(context);
        String prefix = metadataPrefix(bindingKey, imageType);
        File dir = typeDirectory(context, bindingKey, imageType);
        String currentName = prefs.getString(prefix + ".file", "");
        File current = safeStoredFile(dir, currentName);
        boolean currentValid = current != null && validateImage(current).valid;
        if (currentValid) {
            String previousName = prefs.getString(prefix + ".previousFile", "");
            File previous = safeStoredFile(dir, previousName);
            return new LkgRecord(current, true, prefs.getString(prefix + ".urlHash", ""), prefs.getString(prefix + ".revisionHash", ""), previous != null && validateImage(previous).valid ? previous : null);
        }

        // The recorded current file is unusable: fall back to the previous file or a valid leftover image.
        String previousName = prefs.getString(prefix + ".previousFile", "");
        File previous = safeStoredFile(dir, previousName);
        boolean previousValid = previous != null && validateImage(previous).valid;
        ArrayList<File> orphans = validOrphanCandidates(dir, currentName, previousName);
        File newestOrphan = orphans.isEmpty() ? null : orphans.get(0);
        ResourceImageIntegrity.RecoveryChoice choice = ResourceImageIntegrity.chooseRecovery(currentValid, previousValid, newestOrphan != null);
        // The repaired metadata makes previous the current file with no fallback; cleanup runs
        // only when that write succeeded, so files stay on disk if metadata could not be updated.
        if (choice == ResourceImageIntegrity.RecoveryChoice.PREVIOUS) {
            if (repairRecoveredMetadata(prefs, prefix, previous, "")) {
                cleanupOldFiles(dir, previous.getName(), "");
            }
            ResourceImageDiagnostics.record(imageType, "lkg-previous-fallback", bindingKey, "", "", previous.length(), "current-invalid");
            return new LkgRecord(previous, false, "", "", null);
        }
        if (choice == ResourceImageIntegrity.RecoveryChoice.ORPHAN) {
            // Orphans are sorted newest first, so the second newest valid one becomes the
            // fallback.
            File newestPrevious = orphans.size() > 1 ? orphans.get(1) : null;
            if (repairRecoveredMetadata(prefs, prefix, newestOrphan, newestPrevious == null ? "" : newestPrevious.getName())) {
                cleanupOldFiles(dir, newestOrphan.getName(), newestPrevious == null ? "" : newestPrevious.getName());
            }
            ResourceImageDiagnostics.record(imageType, "lkg-orphan-recovered", bindingKey, "", "", newestOrphan.length(), "metadata-incomplete");
            return new LkgRecord(newestOrphan, false, "", "", newestPrevious);
        }
        // No usable file: the seven metadata keys are removed and image files that fail validation
        // are deleted.
        clearBrokenMetadata(prefs, prefix);
        cleanupInvalidFormalFiles(dir);
        return null;
    }

    /**
     * Looks up stored files without decoding them: a name is accepted if it has the image-*.bin
     * form, exists as a regular file and has a size from 1 byte to 32 MiB. A current file gives a
     * record with its saved hashes and the previous file as fallback; if only the previous file
     * passes, it is returned with current=false. Returns null for an empty binding key.
     */
    private static LkgRecord findQuickLkg(Context context, String bindingKey, String imageType) {
        if (bindingKey.isEmpty()) {
            return null;
        }
        SharedPreferences prefs = metadata(context);
        String prefix = metadataPrefix(bindingKey, imageType);
        File dir = typeDirectory(context, bindingKey, imageType);
        File current = quickStoredFile(dir, prefs.getString(prefix + ".file", ""));
        File previous = quickStoredFile(dir, prefs.getString(prefix + ".previousFile", ""));
        if (current != null) {
            return new LkgRecord(current, true, prefs.getString(prefix + ".urlHash", ""), prefs.getString(prefix + ".revisionHash", ""), previous);
        }
        if (previous != null) {
            return new LkgRecord(previous, false, "", "", null);
        }
        return null;
    }

    /**
     * Accepts only names of the form image-*.bin with no path separator, so a metadata value
     * cannot name a file outside dir; anything else, or a missing or non-regular file, gives null.
     */
    private static File safeStoredFile(File dir, String name) {
        if (name == null || !name.startsWith("image-") || !name.endsWith(".bin") || name.contains("/") || name.contains("\\")) {
            return null;
        }
        File file = new File(dir, name);
        return file.exists() && file.isFile() ? file : null;
    }

    /**
     * Adds the size bound: an empty file, or one over 32 MiB, is treated as absent.
     */
    private static File quickStoredFile(File dir, String name) {
        File file = safeStoredFile(dir, name);
        if (file == null || file.length() <= 0L || file.length() > MAX_IMAGE_BYTES) {
            return null;
        }
        return file;
    }

    /**
     * True when name differs from currentName and names an existing image that passes
     * validateImage; commitValidatedPart uses it to choose previousFile.
     */
    private static boolean usableFilename(File dir, String name, String currentName) {
        if (name == null || name.equals(currentName)) {
            return false;
        }
        File file = safeStoredFile(dir, name);
        return file != null && validateImage(file).valid;
    }

    /**
     * Collects image-*.bin files other than the recorded current and previous ones that pass
     * validateImage, newest modification time first with ties by name ascending; for example, a
     * and b at time 200 and c at 100 give a, b, c. An unreadable directory gives an empty list.
     */
    private static ArrayList<File> validOrphanCandidates(File dir, String currentName, String previousName) {
        ArrayList<File> result = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            String name = file.getName();
            if (!name.startsWith("image-") || !name.endsWith(".bin") || name.equals(currentName) || name.equals(previousName)) {
                continue;
            }
            if (validateImage(file).valid) {
                result.add(file);
            }
        }
        Collections.sort(result, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                if (first.lastModified() == second.lastModified()) {
                    return first.getName().compareTo(second.getName());
                }
                return first.lastModified() > second.lastModified() ? -1 : 1;
            }
        });
        return result;
    }

    /**
     * Points metadata at a recovered file with empty URL, revision and content hashes and its
     * current size; returns the result of the synchronous commit.
     */
    private static boolean repairRecoveredMetadata(SharedPreferences prefs, String prefix, File current, String previousName) {
        return prefs.edit()
            .putString(prefix + ".file", current.getName())
            .putString(prefix + ".previousFile", safe(previousName))
            .putString(prefix + ".urlHash", "")
            .putString(prefix + ".revisionHash", "")
            .putString(prefix + ".contentHash", "")
            .putLong(prefix + ".length", current.length())
            .putLong(prefix + ".savedAt", System.currentTimeMillis())
            .commit();
    }

    /**
     * Removes the same seven keys that commitValidatedPart writes.
     */
    private static void clearBrokenMetadata(SharedPreferences prefs, String prefix) {
        prefs.edit()
            .remove(prefix + ".file")
            .remove(prefix + ".previousFile")
            .remove(prefix + ".urlHash")
            .remove(prefix + ".revisionHash")
            .remove(prefix + ".contentHash")
            .remove(prefix + ".length")
            .remove(prefix + ".savedAt")
            .commit();
    }

    /**
     * Deletes image-*.bin files that fail validation; part files and other names are left.
     */
    private static void cleanupInvalidFormalFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith("image-") && name.endsWith(".bin") && !validateImage(file).valid) {
                file.delete();
            }
        }
    }

    private static ImageValidation validateImage(File file) {
        ResourceImageIntegrity.Result integrity = ResourceImageIntegrity.validate(file);
        if (!integrity.valid) {
            return ImageValidation.fail(integrity.reason);
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0 || bounds.outMimeType == null || !bounds.outMimeType.toLowerCase(Locale.US).startsWith("image/")) {
                return ImageValidation.fail("format-invalid");
            }
            if (bounds.outWidth != integrity.width || bounds.outHeight != integrity.height) {
                return ImageValidation.fail("format-invalid");
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            // Sampling keeps the trial decode at most 2048 pixels per side to limit memory.
            decode.inSampleSize = calculateSample(bounds.outWidth, bounds.outHeight);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), decode);
            if (bitmap == null) {
                return ImageValidation.fail("decode-invalid");
            }
            bitmap.recycle();
            return ImageValidation.ok();
        } catch (OutOfMemoryError error) {
            return ImageValidation.fail("decode-oom");
        } catch (Exception error) {
            return ImageValidation.fail("decode-invalid");
        }
    }

    /**
     * Doubles the sample until both sides divided by it are at most 2048; for example, 5000x3000
     * gives 2 (2500 is still too wide), then 4 (1250x750).
     */
    private static int calculateSample(int width, int height) {
        int sample = 1;
        while (width / sample > 2048 || height / sample > 2048) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * Shows file through the Universal Image Loader instance with memory caching only and without
     * clearing the view first, so the old image stays until the new one arrives. On failure, if
     * the view is still alive, it tries fallback once, passing no further fallback, and otherwise
     * sets defaultResource only when the view has no drawable.
     */
    private static void displayStored(ImageView imageView, File file, File fallback, int defaultResource) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(false)
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
        // The listener holds the view only through this weak reference.
        final WeakReference<ImageView> viewReference = new WeakReference<>(imageView);
        ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ImageView failedView = viewReference.get();
                if (failedView == null || isViewContextDestroyed(failedView)) {
                    return;
                }
                if (fallback != null && fallback.isFile()) {
                    displayStored(failedView, fallback, null, defaultResource);
                } else if (failedView.getDrawable() == null) {
                    failedView.setImageResource(defaultResource);
                }
            }
        });
    }

    /**
     * Accepts only http or https URLs with a non-blank host; null, empty and malformed values give
     * false.
     */
    private static boolean isValidRemoteUrl(String value) {
        try {
            URL url = new URL(safe(value));
            String protocol = url.getProtocol();
            return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol)) && url.getHost() != null && url.getHost().trim().length() > 0;
        } catch (Exception error) {
            return false;
        }
    }

    /**
     * Walks the ContextWrapper chain to the first Activity and reports whether it is finishing or
     * destroyed; a chain without an Activity, or one whose base is itself, counts as alive. A null
     * view counts as destroyed.
     */
    private static boolean isViewContextDestroyed(ImageView imageView) {
        if (imageView == null) {
            return true;
        }
        Context context = imageView.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return activity.isFinishing() || activity.isDestroyed();
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        return false;
    }

    /**
     * Returns the Content-Length header as a number, or -1 when it is absent, blank, unparsable or
     * negative.
     */
    private static long declaredContentLength(HttpURLConnection connection) {
        String value = connection == null ? null : connection.getHeaderField("Content-Length");
        if (value == null || value.trim().length() == 0) {
            return -1L;
        }
        try {
            long parsed = Long.parseLong(value.trim());
            return parsed < 0L ? -1L : parsed;
        } catch (Exception error) {
            return -1L;
        }
    }

    /**
     * Callers must hold the state monitor. cancel(false) does not interrupt a retry that is
     * already running; retryIfCurrent checks the state again for that case.
     */
    private static void cancelRetryLocked(LoadState state) {
        if (state.retryFuture != null) {
            state.retryFuture.cancel(false);
            state.retryFuture = null;
        }
    }

    /**
     * Callers must hold the state monitor. A queued download is stopped, but one that is already
     * running is not interrupted.
     */
    private static void cancelLatestDownloadLocked(LoadState state) {
        if (state.downloadFuture != null) {
            state.downloadFuture.cancel(false);
            state.downloadFuture = null;
        }
    }

    /**
     * Worked out on every call from the address and roomId settings, so a settings change applies
     * at the next check without any notification.
     */
    private static String currentBindingKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        return ResourceImagePolicy.bindingKey(prefs.getString("address", ""), prefs.getString("roomId", ""));
    }

    private static SharedPreferences metadata(Context context) {
        return context.getSharedPreferences(METADATA, Context.MODE_PRIVATE);
    }

    /**
     * For example, filesDir/resource-image-lkg-v1/<binding>/logo.
     */
    private static File typeDirectory(Context context, String bindingKey, String imageType) {
        return new File(new File(new File(context.getFilesDir(), ROOT_DIRECTORY), bindingKey), imageType);
    }

    /**
     * Same form as the STATES key.
     */
    private static String metadataPrefix(String bindingKey, String imageType) {
        return bindingKey + "." + imageType;
    }

    private static boolean isKnownType(String imageType) {
        return TYPE_LOGO.equals(imageType) || TYPE_BACKGROUND.equals(imageType);
    }

    /**
     * Keeps only current and previous among the image-*.bin files; an empty previous keeps just
     * current.
     */
    private static void cleanupOldFiles(File dir, String current, String previous) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith("image-") && name.endsWith(".bin") && !name.equals(current) && !name.equals(previous)) {
                file.delete();
            }
        }
    }

    private static void cleanupStaleParts(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // The cutoff is the current time minus 24 hours.
        long cutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1L);
        for (File file : files) {
            if (file.getName().endsWith(".part") && file.lastModified() < cutoff) {
                file.delete();
            }
        }
    }

    /**
     * Maps by exception class name, first match wins: UnknownHostException gives dns,
     * SocketTimeoutException timeout, SSLHandshakeException tls, FileNotFoundException
     * file-not-found, and anything else io.
     */
    private static String classifyFailure(Exception error) {
        String name = error == null ? "" : error.getClass().getSimpleName();
        if (name.contains("UnknownHost")) {
            return "dns";
        }
        if (name.contains("Timeout")) {
            return "timeout";
        }
        if (name.contains("SSL")) {
            return "tls";
        }
        if (name.contains("FileNotFound")) {
            return "file-not-found";
        }
        return "io";
    }

    /**
     * Close errors are ignored, since the result has already been decided.
     */
    private static void closeQuietly(InputStream input) {
        if (input == null) {
            return;
        }
        try {
            input.close();
        } catch (Exception ignored) {
        }
    }

    private static void closeQuietly(FileOutputStream output) {
        if (output == null) {
            return;
        }
        try {
            output.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes two lowercase hex digits per byte; the mask turns a byte of -1 into 255, written ff.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            builder.append(String.format(Locale.US, "%02x", value & 0xFF));
        }
        return builder.toString();
    }

    /**
     * Null becomes empty; other values are trimmed.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Snapshot of a view detached in onBindingChanged, carried out of the locks for rebinding and
     * display.
     */
    private static final class ObserverReset {
        final ImageView view;
        final String imageType;
        final int defaultResource;

        ObserverReset(ImageView view, String imageType, int defaultResource) {
            this.view = view;
            this.imageType = imageType;
            this.defaultResource = defaultResource;
        }
    }

    /**
     * Pairs a state with the request retryPending claimed for it, so the download can be submitted
     * after the locks are released.
     */
    private static final class RetryTarget {
        final LoadState state;
        final ResourceImageRequestState.Request request;

        RetryTarget(LoadState state, ResourceImageRequestState.Request request) {
            this.state = state;
            this.request = request;
        }
    }

    /**
     * Result of a stored-file lookup: current is true when file is the one metadata records as
     * current, the hashes are filled from metadata only then, and fallbackFile may be null.
     */
    private static final class LkgRecord {
        final File file;
        final boolean current;
        final String urlHash;
        final String revisionHash;
        final File fallbackFile;

        LkgRecord(File file, boolean current, String urlHash, String revisionHash, File fallbackFile) {
            this.file = file;
            this.current = current;
            this.urlHash = urlHash;
            this.revisionHash = revisionHash;
            this.fallbackFile = fallbackFile;
        }
    }

    /**
     * Outcome of downloadToValidatedPart; contentHash is set only on success, and length is the
     * bytes written or the size that caused the failure.
     */
    private static final class DownloadResult {
        final boolean success;
        final String failureType;
        final File partFile;
        final long length;
        final String contentHash;

        private DownloadResult(boolean success, String failureType, File partFile, long length, String contentHash) {
            this.success = success;
            this.failureType = failureType;
            this.partFile = partFile;
            this.length = length;
            this.contentHash = contentHash;
        }

        static DownloadResult success(File partFile, long length, String contentHash) {
            return new DownloadResult(true, "none", partFile, length, contentHash);
        }

        static DownloadResult failure(String failureType, long length, File partFile) {
            return new DownloadResult(false, failureType, partFile, length, "");
        }
    }

    /**
     * reason is "ok" on success and a failure type otherwise.
     */
    private static final class ImageValidation {
        final boolean valid;
        final String reason;

        private ImageValidation(boolean valid, String reason) {
            this.valid = valid;
            this.reason = reason;
        }

        static ImageValidation ok() {
            return new ImageValidation(true, "ok");
        }

        static ImageValidation fail(String reason) {
            return new ImageValidation(false, reason);
        }
    }

    /**
     * State for one binding and type, shared by the UI, download, retry and verification threads;
     * each mutable field is read and written under this object's monitor, while fileLock keeps
     * file and metadata changes apart.
     */
    private static final class LoadState {
        final ResourceImageRequestState gate = new ResourceImageRequestState();
        final Object fileLock = new Object();
        final ArrayList<WeakReference<ImageView>> observers = new ArrayList<>();
        /**
         * Generations with a download queued, running or claimed; every submitter checks this set
         * first, so a generation in it is not submitted twice.
         */
        final Set<Long> inFlightGenerations = new HashSet<>();
        final String imageType;
        final int defaultResource;
        Future<?> downloadFuture;
        ScheduledFuture<?> retryFuture;
        ResourceImageRequestState.Request currentRequest;
        /**
         * Failures since the last success or changed request; it indexes RETRY_SECONDS.
         */
        int retryCount;
        /**
         * True after a failure until a retry starts, the request changes or the state loses its
         * binding; while true, load, refresh and verification start no download.
         */
        boolean failed;
        boolean verificationInFlight;
        /**
         * Snapshot of the last file marked verified; an empty path and -1 values mean none.
         */
        String verifiedPath = "";
        long verifiedLength = -1L;
        long verifiedLastModified = -1L;

        LoadState(String imageType, int defaultResource) {
            this.imageType = imageType;
            this.defaultResource = defaultResource;
        }

        /**
         * Adds the view unless the same instance is already registered, pruning collected
         * references along the way.
         */
        void addObserver(ImageView imageView) {
            Iterator<WeakReference<ImageView>> iterator = observers.iterator();
            while (iterator.hasNext()) {
                ImageView existing = iterator.next().get();
                if (existing == null) {
                    iterator.remove();
                } else if (existing == imageView) {
                    return;
                }
            }
            observers.add(new WeakReference<>(imageView));
        }

        /**
         * A matching path, size and modified time count as already verified; a file rewritten with
         * a new time fails this check and is verified again.
         */
        boolean isAlreadyVerified(File file) {
            return file != null
                && file.getAbsolutePath().equals(verifiedPath)
                && file.length() == verifiedLength
                && file.lastModified() == verifiedLastModified;
        }

        void markVerified(File file) {
            if (file == null) {
                verifiedPath = "";
                verifiedLength = -1L;
                verifiedLastModified = -1L;
            } else {
                verifiedPath = file.getAbsolutePath();
                verifiedLength = file.length();
                verifiedLastModified = file.lastModified();
            }
        }
    }
}
