package db;

/**
 * Pairs SQL text with a bind step that fills its parameters through a StatementBinder.
 */
public interface SqlQuery {
    String getSql();

    void bind(StatementBinder statement);
}
