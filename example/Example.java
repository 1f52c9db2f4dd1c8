/*
 * Drives each library class once and prints what comes back. Two threads share the one pooled
 * object under the key "printer", and the controller listener prints each status change with the
 * thread name. Once both threads have joined, a second key takes that same object from the
 * one-slot pool. The program then shows a repeated key waiting out the collision filter's frame,
 * runs the NIB and NIF checks on a passing and a failing value, prints the message the validate
 * methods throw, and compares two version numbers.
 */
import com.oblano.amabr.traffic.CollisionFilter;
import com.oblano.amabr.traffic.SingleAccessController;
import com.oblano.amabr.traffic.SingleAccessObject;
import com.oblano.amabr.traffic.SingleAccessStatusEvent;
import com.oblano.amabr.util.Validations;
import com.oblano.amabr.util.VersionNumber;

/**
 * Uses each part of the library once and prints what comes back.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The pool holds one object, so every key in this program must share it.
        final SingleAccessController xController = new SingleAccessController("example", 1);
        xController.addStatusChangeListener((SingleAccessStatusEvent event) -> System.out.println(
                "  " + Thread.currentThread().getName() + ": key '" + ((SingleAccessObject) event.getSource()).getKey()
                + "' " + event.getStatusName()));
        Runnable xUser = () -> {
            try {
                SingleAccessObject xObject = xController.getSingleAccessObject("printer");
                // Both threads get the same object for "printer", so the second thread blocks here
                // until the first one releases after its 100 ms sleep.
                xObject.waitUntilAcquisition();
                Thread.sleep(100);
                xObject.releaseAcquisition();
            } catch (InterruptedException ie) { /* ends the thread */ }
        };
        Thread xFirst = new Thread(xUser, "first");
        Thread xSecond = new Thread(xUser, "second");
        xFirst.start();
        xSecond.start();
        xFirst.join();
        xSecond.join();
        // "scanner" can take the object only after the last release has cleared the "printer" key.
        // The limit is in milliseconds, and the controller test shows null when it runs out.
        SingleAccessObject xRebound = xController.getSingleAccessObject("scanner", 1000);
        System.out.println("Other key gets the cleared object, now bound to '" + xRebound.getKey() + "'");

        // A frame of 1 makes a repeated key wait about 1000 ms, so the second call for "job"
        // blocks for roughly a second.
        CollisionFilter xFilter = new CollisionFilter(1);
        xFilter.synchronizeKey("job");
        long xStart = System.currentTimeMillis();
        xFilter.synchronizeKey("job");
        System.out.println("Repeated key waited " + (System.currentTimeMillis() - xStart) + " ms");

        for (String xNib : new String[] { "003501270001234567855", "003501270001234567856" }) {
            System.out.println("NIB " + xNib + " valid: " + Validations.isValidNIB(xNib));
            try {
                Validations.validateNIB(xNib);
            } catch (IllegalArgumentException iae) {
                System.out.println("  " + iae.getMessage());
            }
        }
        for (String xNif : new String[] { "123456789", "123456788" }) {
            System.out.println("NIF " + xNif + " valid: " + Validations.isValidNIF(xNif));
            try {
                Validations.validateNIF(xNif);
            } catch (IllegalArgumentException iae) {
                System.out.println("  " + iae.getMessage());
            }
        }

        VersionNumber xOld = new VersionNumber("1.9");
        VersionNumber xNew = new VersionNumber("1.10");
        // Groups are compared as numbers, so 10 beats 9 and this prints 1, where a plain string
        // comparison would put "1.10" before "1.9".
        System.out.println("1.10 compared to 1.9: " + xNew.compareTo(xOld));
    }
}
