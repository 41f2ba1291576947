/*
 * A Job subtype that declares no members beyond those of Job.
 */
package coroutines;

public interface CompletableJob extends Job {
}
