/*
 * Empty marker type; RetrofitExecuteHelper tells listener kinds apart by instanceof checks.
 */
package lib.shufoo.net.api;

public interface RetrofitResponseListener{
}
