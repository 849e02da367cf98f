/*
 * Joins two sources end to end: reads come from the wrapped source until it reports end of stream,
 * then every later read goes to nextSource. Closing closes both, while the timeout is only the
 * first source's.
 */
package app.proxy;

import androidx.annotation.NonNull;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;
import okio.Timeout;

import java.io.IOException;

public class SwitchingSource extends ForwardingSource {

    private Source nextSource;
    private boolean switched;

    public SwitchingSource(Source source, Source nextSource) {
        super(source);
        this.nextSource = nextSource;
        switched = false;
    }

    @Override
    public long read(@NonNull Buffer sink, long byteCount) throws IOException {
        if (switched) {
            return nextSource.read(sink, byteCount);
        } else {
            long result = super.read(sink, byteCount);
            // The first source's -1 is not passed on; the same read is repeated on nextSource, so
            // callers see one continuous stream that ends only when nextSource ends.
            if (result == -1) {
                // the wrapped source is exhausted, continue with the next one
                switched = true;
                return nextSource.read(sink, byteCount);
            }
            return result;
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        nextSource.close();
    }

    @Override
    public Timeout timeout() {
        return super.timeout();
    }

    @Override
    public String toString() {
        return super.toString() + nextSource.toString();
    }
}
