/**
 * Runs four busy threads per virtual core, eight in all, each spinning for three minutes. Each
 * thread uses the same throttle: elapsed wall time ends its loop, and on 100 ms clock boundaries
 * it sleeps for the idle share.
 */
public class LoadGenerator {
    public static void main(String[] args) {
        int vcores = 2;
        // 4 * 2 = 8 threads, more threads than cores.
        int numThreads = 4 * vcores;
        double percentBusy = 1.0;
        // 3 * 60 * 1000 = 180000 ms; the L suffix makes the product a long.
        long length = 3 * 60 * 1000L;
        for (int i = 0; i < numThreads; i++) {
            new BusyThread("Thread" + i, percentBusy, length).start();
        }
    }

    private static class BusyThread extends Thread {
        private double load;
        private long duration;

        public BusyThread(String threadName, double load, long duration) {
            super(threadName);
            this.load = load;
            this.duration = duration;
        }

        public void run() {
            long startTime = System.currentTimeMillis();
            try {
                while (true) {
                    if (System.currentTimeMillis() - startTime >= this.duration)
                        break;
                    // idle for the non-busy share of each 100 ms slice
                    if (System.currentTimeMillis() % 100 == 0) {
                        // sleep is Thread's static method, so it pauses this thread; at load 1.0
                        // it is sleep(0).
                        sleep((long) Math.floor((1 - this.load) * 100));
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the busy loop early after printing the trace.
                e.printStackTrace();
            }
        }
    }
}
