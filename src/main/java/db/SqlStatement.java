package db;

/**
 * A compiled, bindable statement that runs either for a single long value or as an update/delete
 * with an int result.
 */
public interface SqlStatement extends StatementBinder {
    long simpleQueryForLong();

    int executeUpdateDelete();
}
