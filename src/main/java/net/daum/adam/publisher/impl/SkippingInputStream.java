/*
 * A stream wrapper whose skip keeps going until n bytes are passed over or end of stream.
 */
package net.daum.adam.publisher.impl;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * skip()이 0을 반환해도 스트림 끝이 아니면 한 바이트씩 읽어 건너뛰는 스트림.
 */
class SkippingInputStream extends FilterInputStream {
    public SkippingInputStream(InputStream in){
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long totalSkipped = 0L;
        while (totalSkipped < n) {
            long skipped = this.in.skip(n-totalSkipped);
            if (skipped == 0L) {
                // When the inner skip returns 0, one byte is read instead. A result of -1 means
                // end of stream, so fewer than n may be returned.
                if (read() < 0) break;
                skipped = 1L;
            }
            totalSkipped += skipped;
        }
        return totalSkipped;

    }

}
