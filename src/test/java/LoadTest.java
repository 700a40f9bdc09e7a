/*
 * Checks two programs, Load and LoadGenerator, in two ways. assertBusy launches each as a child
 * JVM on the test's class path and compares the CPU time it uses against wall-clock time. The
 * third test reflectively builds each program's nested BusyThread with a name, a 1.0 argument and
 * a duration in milliseconds, then requires the thread to finish, though no sooner than that
 * duration.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

class LoadTest {
    @Test
    void loadKeepsTheCpuBusy() throws Exception {
        assertBusy("Load");
    }

    @Test
    void loadGeneratorKeepsTheCpuBusy() throws Exception {
        assertBusy("LoadGenerator");
    }

    @Test
    void busyThreadsEndOnceTheirDurationHasPassed() throws Exception {
        long duration = 300;
        for (String owner : new String[] {"Load", "LoadGenerator"}) {
            // Nested classes load by their binary name Owner$BusyThread; setAccessible lets the
            // test call the constructor whatever its visibility.
            Constructor<?> constructor = Class.forName(owner + "$BusyThread")
                    .getDeclaredConstructor(String.class, double.class, long.class);
            constructor.setAccessible(true);
            Thread thread = (Thread) constructor.newInstance("Thread0", 1.0, duration);
            long start = System.currentTimeMillis(); // the clock BusyThread itself reads
            thread.start();
            // Joining for at most 5300 ms makes a thread that never stops fail the isAlive
            // assertion instead of hanging the test.
            thread.join(duration + 5000);
            long elapsed = System.currentTimeMillis() - start;
            assertFalse(thread.isAlive(), owner);
            assertTrue(elapsed >= duration, owner + " ended after " + elapsed + " ms");
        }
    }

    /** Starts mainClass in a new JVM and asserts it uses at least half a core over about two seconds. */
    private static void assertBusy(String mainClass) throws Exception {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), mainClass)
                .inheritIO().start();
        try {
            // The first second is skipped so JVM start-up does not count in the sample.
            Thread.sleep(1000);
            ProcessHandle.Info before = process.info();
            long wallBefore = System.nanoTime();
            Thread.sleep(2000);
            ProcessHandle.Info after = process.info();
            long wall = System.nanoTime() - wallBefore;
            // orElseThrow fails the test where the platform reports no CPU time; for example, a
            // 2000 ms window needs at least 1000 ms of CPU.
            long cpu = after.totalCpuDuration().orElseThrow().minus(before.totalCpuDuration().orElseThrow()).toNanos();
            assertTrue(process.isAlive(), mainClass + " ended early");
            assertTrue(cpu >= wall / 2, mainClass + " used " + cpu / 1e6 + " ms of CPU in " + wall / 1e6 + " ms");
        } finally {
            // This runs even after a failed assertion, and waitFor holds until the child has
            // really exited.
            process.destroyForcibly().waitFor();
        }
    }
}
