/*
 * Builds a hash by starting at 1 and, for each value, multiplying by 31 and adding its hash. For
 * example, append(null) then appendBoolean(true) gives (1*31+0)*31+1 = 962.
 */
package auth.signin;

public class HashCodeBuilder {
    static int PRIME = 31;
    private int hash = 1;

    public final HashCodeBuilder appendBoolean(boolean value) {
        this.hash = this.hash * PRIME + (value ? 1 : 0);
        return this;
    }

    public HashCodeBuilder append(Object object) {
        this.hash = this.hash * PRIME + (object == null ? 0 : object.hashCode());
        return this;
    }

    public int toHashCode() {
        return this.hash;
    }
}
