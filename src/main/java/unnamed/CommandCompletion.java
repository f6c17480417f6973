package unnamed;

/**
 * What a pending command id stands for, so its completion can be handled.
 */
public enum CommandCompletion {
    CMD_COMPLETE_JOIN
}
