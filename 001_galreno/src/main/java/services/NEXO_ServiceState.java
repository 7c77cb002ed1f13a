package services;

/**
 * The states of NEXO_Serial's communication thread.
 */
public enum NEXO_ServiceState {
    /**
     * Renaming or reordering constants changes valueOf() and ordinal() results for every user.
     */
    IDLE, RC_SEND_DATA, RC_RESEND_DATA, RC_WAIT_ACK_AFTER_SEND, RC_RECEIVING_DATA, STOP
}
