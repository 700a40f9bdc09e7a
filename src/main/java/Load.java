/**
 * Starts 20000 threads that each keep the CPU busy for a fixed wall-clock time, with a busy
 * fraction that throttles how long they sleep. main starts every thread and never joins them. Each
 * run loop first checks the elapsed time, then sleeps whenever the clock sits on a multiple of 100
 * ms.
 */
public class Load {
    public static void main(String[] args) {
        int numThreads = 20000;
        // Fraction of each slice spent busy, from 0 to 1; at 1 the sleep length is floor(0 * 100)
        // = 0 ms.
        double percentBusy = 1;
        // Run time per thread in milliseconds, here 100 seconds.
        long length = 100000;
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
                    // Elapsed time is measured on the wall clock, so time spent sleeping counts
                    // toward the duration.
                    if (System.currentTimeMillis() - startTime >= this.duration)
                        break;
                    // idle for the non-busy share of each 100 ms slice
                    if (System.currentTimeMillis() % 100 == 0) {
                        // With load 0.7, floor(0.3 * 100) gives a sleep of 30 ms.
                        Thread.sleep((long) Math.floor((1 - this.load) * 100));
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
