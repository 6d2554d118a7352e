/*
 * Holds the values collected by the sign-up scene; toString prints birthYear and passedCoppaCheck
 * when birthYear is set, else only acceptedNewsletter.
 */
package co.midalor.bigfishscenepack;

public class BigFishSignUpData {
	public String birthYear;
	public boolean passedCoppaCheck;
	public boolean acceptedNewsletter;

	public String toString() {
		return (birthYear != null) ?
				"BigFishSignUpData {birthYear = " + birthYear + " passedCoppaCheck = " + passedCoppaCheck + "}" :
					"BigFishSignUpData {acceptedNewsletter = " + acceptedNewsletter + "}";
	}
}
