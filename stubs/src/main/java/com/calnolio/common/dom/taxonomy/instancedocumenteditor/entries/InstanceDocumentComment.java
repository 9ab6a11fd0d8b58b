// Stand-in for the host platform: only what this project calls.
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;

import ln.base_data.time.point.UTC;

/** A comment on a value of an instance document: the comments written on it, oldest first. */
public class InstanceDocumentComment implements Serializable {

    private final List<Comment> comments = new ArrayList<>();

    public InstanceDocumentComment() {
    }

    public InstanceDocumentComment(List<Comment> comments) {
        this.comments.addAll(comments);
    }

    public List<Comment> getComments() {
        return comments;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof InstanceDocumentComment && ((InstanceDocumentComment) o).comments.equals(comments);
    }

    @Override
    public int hashCode() {
        return comments.hashCode();
    }

    public enum CommentDebitCredit {
        NONE, DEBIT, CREDIT
    }

    /** One comment: who wrote it when, on which value, and the value's currencies and debit/credit marks. */
    public static class Comment implements Serializable {

        private final long user;
        private final UTC time;
        private final String value;
        private final String comment;
        private final InstanceDocumentCurrency localCurrency;
        private final CommentDebitCredit debitCredit;
        private final String transactionValue;
        private final InstanceDocumentCurrency transactionCurrency;
        private final CommentDebitCredit transactionDebitCredit;
        private final boolean transactionCurrencyComment;

        public Comment(long user, UTC time, String value, String comment, InstanceDocumentCurrency localCurrency, CommentDebitCredit debitCredit,
                       String transactionValue, InstanceDocumentCurrency transactionCurrency, CommentDebitCredit transactionDebitCredit,
                       boolean transactionCurrencyComment) {
            this.user = user;
            this.time = time;
            this.value = value;
            this.comment = comment;
            this.localCurrency = localCurrency;
            this.debitCredit = debitCredit;
            this.transactionValue = transactionValue;
            this.transactionCurrency = transactionCurrency;
            this.transactionDebitCredit = transactionDebitCredit;
            this.transactionCurrencyComment = transactionCurrencyComment;
        }

        public long getUser() {
            return user;
        }

        public UTC getTime() {
            return time;
        }

        public String getValue() {
            return value;
        }

        public String getComment() {
            return comment;
        }

        public InstanceDocumentCurrency getLocalCurrency() {
            return localCurrency;
        }

        public CommentDebitCredit getDebitCredit() {
            return debitCredit;
        }

        public String getTransactionValue() {
            return transactionValue;
        }

        public InstanceDocumentCurrency getTransactionCurrency() {
            return transactionCurrency;
        }

        public CommentDebitCredit getTransactionDebitCredit() {
            return transactionDebitCredit;
        }

        public boolean isTransactionCurrencyComment() {
            return transactionCurrencyComment;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Comment)) {
                return false;
            }
            Comment that = (Comment) o;
            return user == that.user && Objects.equals(time, that.time) && Objects.equals(value, that.value) && Objects.equals(comment, that.comment)
                   && debitCredit == that.debitCredit && Objects.equals(transactionValue, that.transactionValue);
        }

        @Override
        public int hashCode() {
            return Objects.hash(user, time, value, comment);
        }
    }
}
