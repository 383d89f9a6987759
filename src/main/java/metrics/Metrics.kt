/*
 * Declares the empty classes Dispatcher and TaskSpec, with Category nested in TaskSpec.
 */
package metrics

class Dispatcher

class TaskSpec {
    class Category
}
