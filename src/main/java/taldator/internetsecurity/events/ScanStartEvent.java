package taldator.internetsecurity.events;

/**
 * Posted on the bus when a scan begins.
 */
public class ScanStartEvent {
}
