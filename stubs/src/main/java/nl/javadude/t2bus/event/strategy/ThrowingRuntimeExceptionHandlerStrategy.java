// Stand-in for the t2bus event bus: the strategy that rethrows a listener's RuntimeException to the publisher.
package nl.javadude.t2bus.event.strategy;

public class ThrowingRuntimeExceptionHandlerStrategy {

    public void handle(RuntimeException e) {
        throw e;
    }
}
