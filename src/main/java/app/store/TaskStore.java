package app.store;

import metrics.Dispatcher;
import metrics.TaskSpec;

public interface TaskStore {
    void open();

    void record(long count, TaskSpec.Category category, String name);

    Dispatcher getDispatcher();
}
