// Stand-in for fenronor.pd.service.accelerometerlabeling.Label, a type of the fenronor SDK that is not in this
// source tree. The SDK files here name no constant of it.
package fenronor.pd.service.accelerometerlabeling;

public enum Label {
}
