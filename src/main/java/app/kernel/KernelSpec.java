/*
 * Immutable description of one downloadable kernel build: where to fetch it, how many bytes it
 * must have once decompressed, and the two SHA-256 digests that check the compressed download and
 * the decompressed library. Equality and hashing use all four fields, so two specs match only when
 * URL, size and both digests are the same.
 */
package app.kernel;

import java.util.Objects;

public final class KernelSpec {

    /**
     * Address of the compressed download; the fetched file must hash to gzSha256.
     */
    public final String url;

    /** gzip 解压后字节数 */
    public final long size;

    /** 下载文件本身（.gz）的 SHA-256 */
    public final String gzSha256;

    /** 解压后 libbox 的 SHA-256 */
    public final String soSha256;

    public KernelSpec(String url, long size, String gzSha256, String soSha256) {
        this.url = url;
        this.size = size;
        this.gzSha256 = gzSha256;
        this.soSha256 = soSha256;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KernelSpec)) {
            return false;
        }
        KernelSpec kernelSpec = (KernelSpec) o;
        if (!Objects.equals(this.url, kernelSpec.url)) {
            return false;
        }
        if (this.size != kernelSpec.size) {
            return false;
        }
        if (!Objects.equals(this.gzSha256, kernelSpec.gzSha256)) {
            return false;
        }
        if (!Objects.equals(this.soSha256, kernelSpec.soSha256)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the four fields with the multiplier 31 in the same order that equals compares
        // them; all three String fields are dereferenced here, so hashing needs each of them to be
        // non-null.
        int hashCode = ((this.url.hashCode() * 31) + Long.hashCode(this.size)) * 31;
        String str = this.gzSha256;
        return ((hashCode + str.hashCode()) * 31) + this.soSha256.hashCode();
    }

    @Override
    public String toString() {
        return "Spec(url=" + this.url + ", size=" + this.size + ", gzSha256=" + this.gzSha256 + ", soSha256=" + this.soSha256 + ")";
    }
}
