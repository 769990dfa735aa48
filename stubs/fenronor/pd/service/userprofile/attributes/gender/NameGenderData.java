// Stand-in for fenronor.pd.service.userprofile.attributes.gender.NameGenderData, a type of the fenronor SDK that is not in this source tree.
// Declares only what the SDK files here use; it does no work.
package fenronor.pd.service.userprofile.attributes.gender;

public class NameGenderData {
    public Integer count;
    public String gender;
    public String name;
    public float probability;
    public NameGenderData() {
    }
}
