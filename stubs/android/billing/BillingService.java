/*
 * Stand-in for the billing service that takes an event order's fee (a payment service, not
 * rebuilt): it takes no payment, so every order it is asked to pay answers "unpaid".
 */
package billing;

public class BillingService {

    /** Asks the service to pay the order; answers whether it was paid. */
    public static boolean pay(String orderNo, double amount) {
        return false;
    }
}
