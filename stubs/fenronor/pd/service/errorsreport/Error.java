// Stand-in for fenronor.pd.service.errorsreport.Error, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.errorsreport;

public enum Error {
    READ_FAILED, WRITE_FAILED, CLOSE_FAILED
}
