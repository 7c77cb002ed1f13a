package galreno.interfaces;

/**
 * A device service: send a request, wait for its reply, read it, and release the device.
 */
public interface IEmulationService {
    /**
     * Callers use these in declaration order; the tests destroy in a finally block.
     */
    void sendData(String data) throws Exception;
    void waitData() throws Exception;
    String getData() throws Exception;
    void destroy() throws Exception;
}
