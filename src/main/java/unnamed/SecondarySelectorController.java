package unnamed;

/**
 * Second controller of the credential selector screen (see PrimarySelectorController).
 * SwitchRunnable's tag 8 reports a launch error to its callback.
 */
public abstract class SecondarySelectorController {
    public abstract Object getCallback();
}
