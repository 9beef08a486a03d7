package com.talvetec.jsf.event;

/**
 * Component listening to the event of another component.
 */
public interface EventComponent {

    String getEvent();

    String getFor();

}
