package unnamed;

/**
 * Controller of the credential selector screen of the Play-services credential provider (a library
 * the build does not take). SwitchRunnable's tag 7 reports a launch error to its callback.
 */
public abstract class PrimarySelectorController {
    public abstract Object getCallback();
}
