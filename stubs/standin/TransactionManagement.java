/*
 * Part of the CWS stand-in (see CwsStandIn): not part of the library.
 */
package standin;

import com.lanritec.cws.util.JsonUtil;
import com.lanritec.schemas.cws.v2_0.dataservices.PagingParameters;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.ArrayOfFamilyInformation;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.ArrayOfTransactionDetail;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.ArrayOfTransactionInformation;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.FamilyInformation;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.QueryTransactionFamilies;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.QueryTransactionsDetail;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.QueryTransactionsParameters;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.QueryTransactionsSummary;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionDetail;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionDetailFormat;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionDetailsResponse;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionFamiliesResponse;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionInformation;
import com.lanritec.schemas.cws.v2_0.dataservices.tms.TransactionsSummaryResponse;
import com.microsoft.schemas._2003._10.serialization.arrays.ArrayOfstring;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.CwsStandIn.Call;
import standin.CwsStandIn.Failure;
import standin.TransactionProcessing.Kept;

/**
 * The transaction management of the stand-in: queries of the transactions its transaction processing keeps.
 */
class TransactionManagement implements CwsStandIn.Part {

    private final CwsStandIn standIn;
    private final TransactionProcessing transactionProcessing;

    TransactionManagement(CwsStandIn standIn, TransactionProcessing transactionProcessing) {
        this.standIn = standIn;
        this.transactionProcessing = transactionProcessing;
    }

    @Override
    public String answer(Call call) throws Failure {
        standIn.checkSession(call);
        if (call.is("POST", "/transactionsFamily")) {
            QueryTransactionFamilies query = JsonUtil.fromJson(call.body, QueryTransactionFamilies.class);
            Map<String, FamilyInformation> families = new LinkedHashMap<String, FamilyInformation>();
            for (Kept kept : select(query.getQueryTransactionsParameters(), true)) {
                if (!families.containsKey(kept.familyId)) {
                    FamilyInformation family = new FamilyInformation();
                    family.setFamilyId(kept.familyId);
                    family.setTransactionIds(new ArrayOfstring());
                    families.put(kept.familyId, family);
                }
                families.get(kept.familyId).getTransactionIds().getString().add(kept.id);
            }
            TransactionFamiliesResponse response = new TransactionFamiliesResponse();
            response.setTransactionFamilies(new ArrayOfFamilyInformation());
            response.getTransactionFamilies().getFamilyInformation().addAll(
                    page(new ArrayList<FamilyInformation>(families.values()), query.getPagingParameters()));
            return JsonUtil.toJson(response);
        } else if (call.is("POST", "/transactionsSummary")) {
            QueryTransactionsSummary query = JsonUtil.fromJson(call.body, QueryTransactionsSummary.class);
            TransactionsSummaryResponse response = new TransactionsSummaryResponse();
            response.setTransactionsSummary(new ArrayOfTransactionInformation());
            for (Kept kept : page(select(query.getQueryTransactionsParameters(), Boolean.TRUE.equals(query.isIncludeRelated())),
                    query.getPagingParameters())) {
                response.getTransactionsSummary().getTransactionInformation().add(information(kept));
            }
            return JsonUtil.toJson(response);
        } else if (call.is("POST", "/transactionsDetail")) {
            QueryTransactionsDetail query = JsonUtil.fromJson(call.body, QueryTransactionsDetail.class);
            TransactionDetailsResponse response = new TransactionDetailsResponse();
            response.setTransactionDetails(new ArrayOfTransactionDetail());
            for (Kept kept : page(select(query.getQueryTransactionsParameters(), Boolean.TRUE.equals(query.isIncludeRelated())),
                    query.getPagingParameters())) {
                TransactionDetail detail = new TransactionDetail();
                detail.setTransactionInformation(information(kept));
                if (query.getTransactionDetailFormat() == TransactionDetailFormat.SERIALIZED_CWS) {
                    detail.setCompleteTransaction(JsonUtil.toJson(kept.sent));
                }
                response.getTransactionDetails().getTransactionDetail().add(detail);
            }
            return JsonUtil.toJson(response);
        }
        return null;
    }

    /**
     * @return the kept transactions that match the parameters, with the other members of their families
     *         when includeRelated is true.
     */
    private List<Kept> select(QueryTransactionsParameters parameters, boolean includeRelated) {
        Set<String> families = new HashSet<String>();
        for (Kept kept : transactionProcessing.transactions.values()) {
            if (matches(parameters, kept)) {
                families.add(kept.familyId);
            }
        }
        List<Kept> selected = new ArrayList<Kept>();
        for (Kept kept : transactionProcessing.transactions.values()) {
            if (matches(parameters, kept) || includeRelated && families.contains(kept.familyId)) {
                selected.add(kept);
            }
        }
        return selected;
    }

    /**
     * An absent list does not filter.
     */
    private static boolean matches(QueryTransactionsParameters parameters, Kept kept) {
        return parameters == null || ( isIn(parameters.getMerchantProfileIds(), kept.merchantProfileId) && isIn(parameters.getTransactionIds(), kept.id) );
    }

    private static boolean isIn(ArrayOfstring ids, String id) {
        return ids == null || ids.getString().contains(id);
    }

    /**
     * @return the page of the items, pages counted from 0; all of them without a page size.
     */
    private static <T> List<T> page(List<T> items, PagingParameters pagingParameters) {
        if (pagingParameters == null || pagingParameters.getPageSize() == null) {
            return items;
        }
        int page = pagingParameters.getPage() == null ? 0 : pagingParameters.getPage();
        int from = Math.min(items.size(), page * pagingParameters.getPageSize());
        return items.subList(from, Math.min(items.size(), from + pagingParameters.getPageSize()));
    }

    private static TransactionInformation information(Kept kept) {
        TransactionInformation information = new TransactionInformation();
        information.setTransactionId(kept.id);
        information.setFamilyId(kept.familyId);
        information.setMerchantProfileId(kept.merchantProfileId);
        information.setTransactionState(kept.state);
        information.setAmount(kept.amount);
        return information;
    }
}
