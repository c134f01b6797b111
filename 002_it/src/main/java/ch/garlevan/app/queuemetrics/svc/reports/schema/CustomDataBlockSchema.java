/*
 * Carries one custom block's definition as public string fields with matching getter/setter pairs.
 * It can be filled directly, as ExportReportSchema does from a custom_blocks row, or bound from
 * JSON. The class-level annotation makes Jackson skip unknown JSON keys instead of failing.
 */
package ch.garlevan.app.queuemetrics.svc.reports.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

// TPFBEAN: BEAN class for custom blocks
@JsonIgnoreProperties(ignoreUnknown = true)
public  class CustomDataBlockSchema implements Serializable {

        public String title;
        public String description;
        /**
         * ExportReportSchema.existsWithBlockId compares this field to keep one entry per block; it
         * stays null when no single matching row was found.
         */
        public String blockId;
        /**
         * Filled from the block_provider column, not from a column named provider.
         */
        public String provider;
        public String sourceBody;
        public String sourceRecap;
        public String attributes;
        /**
         * Filled from the graph_provider column; chartParameters below comes from graph_params.
         */
        public String chartProvider;
        public String chartParameters;

        /**
         * Leaves every field null; Jackson needs a no-argument constructor to create the bean
         * before it sets properties.
         */
        public CustomDataBlockSchema() {

        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getBlockId() {
            return blockId;
        }

        public void setBlockId(String blockId) {
            this.blockId = blockId;
        }

        public String getProvider() {
            return provider;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public String getSourceBody() {
            return sourceBody;
        }

        public void setSourceBody(String sourceBody) {
            this.sourceBody = sourceBody;
        }

        public String getSourceRecap() {
            return sourceRecap;
        }

        public void setSourceRecap(String sourceRecap) {
            this.sourceRecap = sourceRecap;
        }

        public String getAttributes() {
            return attributes;
        }

        public void setAttributes(String attributes) {
            this.attributes = attributes;
        }

        public String getChartProvider() {
            return chartProvider;
        }

        public void setChartProvider(String chartProvider) {
            this.chartProvider = chartProvider;
        }

        public String getChartParameters() {
            return chartParameters;
        }

        public void setChartParameters(String chartParameters) {
            this.chartParameters = chartParameters;
        }

    /**
     * Each field is wrapped in single quotes, so an unset field prints as 'null'.
     */
    @Override
    public String toString() {
        return "CustomDataBlockSchema{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", blockId='" + blockId + '\'' +
                ", provider='" + provider + '\'' +
                ", sourceBody='" + sourceBody + '\'' +
                ", sourceRecap='" + sourceRecap + '\'' +
                ", attributes='" + attributes + '\'' +
                ", chartProvider='" + chartProvider + '\'' +
                ", chartParameters='" + chartParameters + '\'' +
                '}';
    }


}
