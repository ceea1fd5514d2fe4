/*
 * Adapts a plain Java iterator to libbox's string and network-interface iterator interfaces,
 * casting each element to whichever type the caller asks for. kind is stored, but both constructor
 * branches and both hasNext branches do the same thing.
 */
package app.kernel;

import io.nekohasekai.libbox.NetworkInterface;
import io.nekohasekai.libbox.NetworkInterfaceIterator;
import io.nekohasekai.libbox.StringIterator;

import java.util.Iterator;

public final class IteratorWrapper implements StringIterator, NetworkInterfaceIterator {

    public final Iterator<?> iterator;
    public final int kind;

    public IteratorWrapper(Iterator<?> it, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.iterator = it;
                return;
            default:
                this.iterator = it;
                return;
        }
    }

    @Override
    public int len() {
        return 0;
    }

    @Override
    public boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.iterator.hasNext();
            default:
                return this.iterator.hasNext();
        }
    }

    @Override
    public String next() {
        // The cast is unchecked, so a non-String element throws ClassCastException; next suits
        // string sources and nextInterface suits NetworkInterface sources.
        return (String) this.iterator.next();
    }

    @Override
    public NetworkInterface nextInterface() {
        return (NetworkInterface) this.iterator.next();
    }
}
