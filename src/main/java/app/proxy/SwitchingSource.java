package app.proxy;

import androidx.annotation.j0;

import j.c_2;
import j.i_2;
import j.y;
import j.z;

import java.io.IOException;

public class SwitchingSource extends i_2 {

    private y nextSource;
    private boolean switched;

    public SwitchingSource(y source, y nextSource) {
        super(source);
        this.nextSource = nextSource;
        switched = false;
    }

    @Override
    public long Z2(@j0 c_2 sink, long byteCount) throws IOException {
        if (switched) {
            return nextSource.Z2(sink, byteCount);
        } else {
            long result = super.Z2(sink, byteCount);
            if (result == -1) {
                // the wrapped source is exhausted, continue with the next one
                switched = true;
                return nextSource.Z2(sink, byteCount);
            }
            return result;
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    @Override
    public z k() {
        return super.k();
    }

    @Override
    public String toString() {
        return super.toString() + nextSource.toString();
    }
}
