package unnamed;

/**
 * Reply of IncreaseCreditService. No field of it is read anywhere.
 */
public class CreditResult {
}
