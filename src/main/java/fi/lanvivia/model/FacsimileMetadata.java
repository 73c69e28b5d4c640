/*
 * A plain data holder with public fields, grouping a variant (cover, thumbnail, crypto and archive
 * fields), image sizes and version flags. The thumbnail getters read through variant.thumbnail, so
 * both must be non-null before they are called. getState returns LOADING whatever the fields hold.
 */
package fi.lanvivia.model;

public class FacsimileMetadata {
    public String uuid;
    public String name;
    public String productName;
    public String  variantName;
    public String publishedAt;
    public String decryptionKey;

    public FacsimileVariant variant;

    public FacsimileVersion version_state;

    public int getThumbnailWidth() {
        return variant.thumbnail.width;
    }

    public int getThumbnailHeight() {
        return variant.thumbnail.height;
    }

    public String getThumbnailUrl() {
        return variant.thumbnail.url;
    }

    public Facsimile.State getState() {
        return Facsimile.State.LOADING;
    }

    /**
     * The nested classes are non-static, so each instance is tied to an enclosing
     * FacsimileMetadata.
     */
    public class FacsimileVariant {
        public FacsimileImage large_cover;
        public FacsimileImage thumbnail;

        public String iv;
        public String key;

        public String archive_url;
        public int archive_size;

        public String metadata_url;
        public int metadata_size;

        public String source_iv;
        public String source_hash;
        public int source_size;
    }

    public class FacsimileImage {
        public String url;
        public int width;
        public int height;
    }

    public class FacsimileVersion {
        public int package_version;
        public int metadata_version;
        public boolean packages_valid;
    }
}
