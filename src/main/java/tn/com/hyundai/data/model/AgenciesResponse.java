/*
 * Carrier for a list of agencies, exposed read-only through its getter.
 */
package tn.com.hyundai.data.model;

import java.util.List;

public class AgenciesResponse {

    private List<Agency> agencies;

    public List<Agency> getAgencies() {
        return agencies;
    }
}
