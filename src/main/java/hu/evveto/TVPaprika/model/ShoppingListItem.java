/*
 * One ingredient row of a shopping list, with its cart flag and the 1-based position of its list,
 * which modifyShoppingList uses as listId. equals and hashCode use all three fields.
 */
package hu.evveto.TVPaprika.model;

public class ShoppingListItem {
	public Recipe.Ingredient ingredient;
	public boolean inCart;
	public int listId;
	
	@Override
	public String toString() {
		// Quantity and name are joined with no separator, so "200g" and "flour" give "200gflour".
		// A null ingredient throws here.
		return this.ingredient.quantity + this.ingredient.name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ShoppingListItem that = (ShoppingListItem) o;

		if (inCart != that.inCart) return false;
		if (listId != that.listId) return false;
		if (ingredient != null ? !ingredient.equals(that.ingredient) : that.ingredient != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = ingredient != null ? ingredient.hashCode() : 0;
		result = 31 * result + (inCart ? 1 : 0);
		result = 31 * result + listId;
		return result;
	}
}
