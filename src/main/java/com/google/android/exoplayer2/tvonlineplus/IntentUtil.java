/*
 * Writes a list of media items into an intent's extras and rebuilds the same list from them.
 * addToIntent stores a count and then, for item i, its fields under keys made of a prefix plus i;
 * it adds the four DRM extras only when the item has a DRM configuration.
 * createMediaItemsFromIntent reads the count, builds one item per index, and applies the DRM
 * settings only when a uuid string is present. Both methods rely on the same key names below, so a
 * key changed in one must change in the other.
 */
package com.google.android.exoplayer2.tvonlineplus;

import android.content.Intent;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Carries media items in an intent: per item its uri, mime type, title and, with DRM, the uuid,
 * licence uri, licence request headers and session track types; the player reads them back.
 */
public final class IntentUtil {
    /**
     * COUNT is a whole key; every other constant is a prefix completed by the item index, e.g.
     * "uri_0" and "uri_1" for two items.
     */
    private static final String COUNT = "media_item_count";
    private static final String URI = "uri_";
    private static final String MIME_TYPE = "mime_type_";
    private static final String TITLE = "title_";
    private static final String DRM_UUID = "drm_uuid_";
    private static final String DRM_LICENSE_URI = "drm_license_uri_";
    private static final String DRM_HEADERS = "drm_license_headers_";
    private static final String DRM_TRACK_TYPES = "drm_session_for_clear_types_";

    private IntentUtil() {
    }

    /**
     * Each item must carry playback properties: properties is used without a null check, so an
     * item built without a uri fails on properties.uri.
     */
    public static void addToIntent(List<MediaItem> mediaItems, Intent intent) {
        intent.putExtra(COUNT, mediaItems.size());
        for (int i = 0; i < mediaItems.size(); i++) {
            MediaItem.PlaybackProperties properties = mediaItems.get(i).playbackProperties;
            intent.putExtra(URI + i, properties.uri);
            intent.putExtra(MIME_TYPE + i, properties.mimeType);
            intent.putExtra(TITLE + i, mediaItems.get(i).mediaMetadata.title);
            MediaItem.DrmConfiguration drm = properties.drmConfiguration;
            if (drm != null) {
                // The uuid goes as text and is parsed back with UUID.fromString, and its presence
                // is what marks an item as DRM-protected on the way back.
                intent.putExtra(DRM_UUID + i, drm.uuid.toString());
                intent.putExtra(DRM_LICENSE_URI + i, drm.licenseUri);
                // Copied into a HashMap, which is Serializable, so the map can travel as a
                // serializable extra; the reader casts it back without a check.
                intent.putExtra(DRM_HEADERS + i, new HashMap<>(drm.requestHeaders));
                intent.putIntegerArrayListExtra(DRM_TRACK_TYPES + i, new ArrayList<>(drm.sessionForClearTypes));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static List<MediaItem> createMediaItemsFromIntent(Intent intent) {
        List<MediaItem> mediaItems = new ArrayList<>();
        // A missing count reads as 0 and gives an empty list, which is what lets PlayerActivity
        // fall back to its "url" extra.
        for (int i = 0; i < intent.getIntExtra(COUNT, 0); i++) {
            MediaItem.Builder builder = new MediaItem.Builder()
                    .setUri(intent.<Uri>getParcelableExtra(URI + i))
                    .setMimeType(intent.getStringExtra(MIME_TYPE + i))
                    .setMediaMetadata(new MediaMetadata.Builder().setTitle(intent.getCharSequenceExtra(TITLE + i)).build());
            String drmUuid = intent.getStringExtra(DRM_UUID + i);
            // Only items written with a DRM configuration have this extra, so plain items skip all
            // four DRM setters.
            if (drmUuid != null) {
                builder.setDrmUuid(UUID.fromString(drmUuid))
                        .setDrmLicenseUri(intent.<Uri>getParcelableExtra(DRM_LICENSE_URI + i))
                        .setDrmLicenseRequestHeaders((Map<String, String>) intent.getSerializableExtra(DRM_HEADERS + i))
                        .setDrmSessionForClearTypes(intent.getIntegerArrayListExtra(DRM_TRACK_TYPES + i));
            }
            mediaItems.add(builder.build());
        }
        return mediaItems;
    }
}
