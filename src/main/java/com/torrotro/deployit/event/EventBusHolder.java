package com.torrotro.deployit.event;

import nl.javadude.t2bus.event.strategy.ThrowingRuntimeExceptionHandlerStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.stereotype.Component;

/**
 * Static access to the event bus. Events are delivered synchronously through the Spring ApplicationEventPublisher
 * registered by this component; listeners are @EventListener beans.
 */
@Component
public class EventBusHolder implements ApplicationEventPublisherAware {

    private static final Logger logger = LoggerFactory.getLogger(EventBusHolder.class);

    private static volatile ApplicationEventPublisher publisher;

    @Override
    public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
        publisher = applicationEventPublisher;
    }

    /**
     * Publishes the event; a listener's failure is logged.
     */
    public static void publish(Object event) {
        try {
            doPublish(event);
        } catch (RuntimeException e) {
            logger.error("Listener failed on event [{}]", event, e);
        }
    }

    /**
     * Publishes the event; a listener's failure is handed to the strategy.
     */
    public static void publish(Object event, ThrowingRuntimeExceptionHandlerStrategy strategy) {
        try {
            doPublish(event);
        } catch (RuntimeException e) {
            strategy.handle(e);
        }
    }

    private static void doPublish(Object event) {
        ApplicationEventPublisher current = publisher;
        if (current == null) {
            logger.debug("No event publisher registered, dropping event [{}]", event);
            return;
        }
        current.publishEvent(event);
    }
}
