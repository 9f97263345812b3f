/* Stand-in for the host framework's class of this name: only what the handler calls. */
package oracle.goldengate.handler.filewriter;

/** What a handler does with a data file at finalization. */
public enum FWFinalizeAction
{
    ACTION_NONE("none"),
    ACTION_DELETE("delete"),
    ACTION_MOVE("move"),
    ACTION_RENAME("rename"),
    ACTION_MOVE_RENAME("move-rename");

    private final String word;

    FWFinalizeAction(String word)
    {
        this.word = word;
    }

    /** True when text is this action's word, in any case; false for null. */
    public boolean compareAction(String text)
    {
        return word.equalsIgnoreCase(text);
    }
}
