// Stand-in for fenronor.pd.service.activityclassification.LimitedQueue, a type of the fenronor SDK that is not in
// this source tree. Declares only what the SDK files here use; it holds nothing.
package fenronor.pd.service.activityclassification;

public class LimitedQueue<E> {

    public E poll() {
        return null;
    }

    public E peek() {
        return null;
    }

    public int size() {
        return 0;
    }

    public void clear() {
    }
}
